// Stand-in for Minecraft's ServerGamePacketListenerImpl: the player's connection.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	/**
	 * This is private here, but a public, non-final field in Minecraft.
	 */
	private final ServerPlayer player;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.player = player;
	}

	public ServerPlayer getPlayer() {
		return player;
	}
}
