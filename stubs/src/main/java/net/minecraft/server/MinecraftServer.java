// Stand-in for Minecraft's MinecraftServer: one level, its players, a tick, a stop and disconnects.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();
	private final Level overworld = new Level(this);

	public PlayerList getPlayerList() {
		return playerList;
	}

	public Level overworld() {
		return overworld;
	}

	/** A player joins the overworld at its origin. */
	public ServerPlayer join(String name) {
		ServerPlayer player = new ServerPlayer(overworld, name);
		overworld.addFreshEntity(player);
		playerList.placeNewPlayer(player);
		return player;
	}

	/**
	 * Fires only END_SERVER_TICK and ticks no level; under Fabric a real tick also fires
	 * START_SERVER_TICK first.
	 */
	public void tickServer() {
		ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(this));
	}

	public void disconnect(ServerPlayer player) {
		ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player.connection, this));
		playerList.remove(player);
		player.discard();
	}

	public void stopServer() {
		ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
	}
}
