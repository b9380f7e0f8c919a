// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

	public ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer player : players) {
			if (player.getUUID().equals(id)) return player;
		}
		return null;
	}

	/**
	 * Only stores it, skipping the public one's connection setup.
	 */
	public void placeNewPlayer(ServerPlayer player) {
		players.add(player);
	}

	public void remove(ServerPlayer player) {
		players.remove(player);
	}
}
