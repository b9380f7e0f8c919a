/*
 * Mod entry point: it loads the config, then registers codecs for five custom payloads, three sent
 * by the client and two sent by the server. It hands each received client payload, each server
 * tick, each disconnect and the server shutdown to the single ConnectFourSessionManager instance.
 */
package com.gartaren.villagerconnectfour;

import com.gartaren.villagerconnectfour.game.ConnectFourSessionManager;
import com.gartaren.villagerconnectfour.net.ConnectFourChallengeC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourDropC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourResignC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VillagerConnectFour implements ModInitializer {
	/**
	 * Also the namespace used by id() and the logger's name.
	 */
	public static final String MOD_ID = "villagerconnectfour";
	/**
	 * Shared logger; ConnectFourConfig writes its warnings through it too.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		// Before anything else that might ask for the geometry: the config picks a board size.
		ConnectFourConfig.load();

		// Each payload type is paired with its codec for its direction before any receiver for it
		// is registered below.
		PayloadTypeRegistry.serverboundPlay().register(ConnectFourChallengeC2S.TYPE, ConnectFourChallengeC2S.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ConnectFourDropC2S.TYPE, ConnectFourDropC2S.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ConnectFourResignC2S.TYPE, ConnectFourResignC2S.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ConnectFourOpenS2C.TYPE, ConnectFourOpenS2C.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ConnectFourStateS2C.TYPE, ConnectFourStateS2C.CODEC);

		// Nothing in the challenge payload is read; only the sending player is passed on.
		ServerPlayNetworking.registerGlobalReceiver(ConnectFourChallengeC2S.TYPE,
			(payload, context) -> ConnectFourSessionManager.INSTANCE.startGame(context.player()));

		ServerPlayNetworking.registerGlobalReceiver(ConnectFourDropC2S.TYPE,
			(payload, context) -> ConnectFourSessionManager.INSTANCE.handleDrop(context.player(), payload));

		ServerPlayNetworking.registerGlobalReceiver(ConnectFourResignC2S.TYPE,
			(payload, context) -> ConnectFourSessionManager.INSTANCE.handleResign(context.player(), payload.gameId()));

		// Runs once at the end of every server tick.
		ServerTickEvents.END_SERVER_TICK.register(ConnectFourSessionManager.INSTANCE::tick);

		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
			ConnectFourSessionManager.INSTANCE.onDisconnect(handler.getPlayer()));

		ServerLifecycleEvents.SERVER_STOPPING.register(server -> ConnectFourSessionManager.INSTANCE.shutdown());

		LOGGER.info("Villager Connect Four initialized");
	}

	/**
	 * Builds an identifier in this mod's namespace; for example, id("x") gives
	 * "villagerconnectfour:x".
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
