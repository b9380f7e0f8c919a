package com.gartaren.villagerconnectfour;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.villager.Villager;

/** The mod loaded on the stand-in host in a fresh game directory, as the example starts it. */
public final class Host {
	public static final Path CONFIG;
	public static final MinecraftServer SERVER;

	static {
		try {
			Path gameDir = Files.createTempDirectory("game");
			System.setProperty("fabric.gameDir", gameDir.toString());
			CONFIG = gameDir.resolve("config/villagerconnectfour.properties");
			StandInLoader.launch();
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		SERVER = new MinecraftServer();
		Minecraft.getInstance().level = SERVER.overworld();
	}

	private Host() {}

	/** Writes the config file and has the mod read it again. */
	public static void config(String text) {
		try {
			Files.writeString(CONFIG, text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ConnectFourConfig.load();
	}

	/** A villager of that level, {@code x} blocks from where players join. */
	public static Villager villager(int level, double x) {
		Villager villager = new Villager(SERVER.overworld(), "Librarian", level);
		villager.setPos(x, 0, 0);
		SERVER.overworld().addFreshEntity(villager);
		return villager;
	}

	/** A player joins, the client plays them, and they open the villager's trading screen. */
	public static ServerPlayer trade(String name, Villager villager) {
		ServerPlayer player = SERVER.join(name);
		Minecraft.getInstance().player = player;
		player.openTradingMenu(villager);
		return player;
	}

	public static List<CustomPacketPayload> sent() {
		return PayloadTypeRegistry.SENT;
	}

	/** The last sound the client played. */
	public static SoundEvent lastSound() {
		var played = Minecraft.getInstance().getSoundManager().played;
		return played.get(played.size() - 1).sound();
	}

	/** The last payload of that type carried, or null. */
	public static <T> T last(Class<T> type) {
		List<CustomPacketPayload> sent = sent();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (type.isInstance(sent.get(i))) return type.cast(sent.get(i));
		}
		return null;
	}

	/** Ticks the server, 20 a second, until a payload of that type matching the test is carried. */
	public static <T> T await(Class<T> type, Predicate<T> test) {
		int from = sent().size();
		for (int tick = 0; tick < 200; tick++) {
			for (CustomPacketPayload payload : sent().subList(from, sent().size())) {
				if (type.isInstance(payload) && test.test(type.cast(payload))) return type.cast(payload);
			}
			SERVER.tickServer();
			sleep(50);
		}
		return fail("no " + type.getSimpleName() + " arrived");
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
