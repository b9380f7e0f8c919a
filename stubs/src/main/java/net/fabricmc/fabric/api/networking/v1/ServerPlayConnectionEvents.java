// Stand-in for Fabric API's ServerPlayConnectionEvents.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Fabric API's version also has INIT and JOIN events, which this stub lacks.
 */
public final class ServerPlayConnectionEvents {
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	private ServerPlayConnectionEvents() {}

	public interface Disconnect {
		void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
	}
}
