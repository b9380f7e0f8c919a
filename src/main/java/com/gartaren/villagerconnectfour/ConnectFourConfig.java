/*
 * Holds the two game settings, who moves first and the board geometry, as static fields that
 * load() fills once from a properties file in the Fabric config directory. A missing file is
 * created from a commented template that carries the defaults, and the fields keep their initial
 * values. An existing file is split into key=value pairs by read(), and each value goes through
 * its own parser, which maps blank or unusable values to the default. Any IOException, whether on
 * reading or on writing the template, resets both fields to the defaults.
 */
package com.gartaren.villagerconnectfour;

import com.gartaren.villagerconnectfour.connectfour.Geometry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * {@code villagerconnectfour.properties} in the config directory.
 *
 * <pre>
 * first-player      villager | player
 * board-size        7x6
 * </pre>
 *
 * Read once at startup; a bad value logs a warning and falls back, and nothing here can stop the
 * mod loading.
 */
public final class ConnectFourConfig {
	private static final String FILE_NAME = "villagerconnectfour.properties";

	/**
	 * These keys are used for the lookups, the warnings and the template alike, so the key written
	 * on first run is the one read back later.
	 */
	private static final String FIRST_PLAYER = "first-player";
	private static final String BOARD_SIZE = "board-size";

	/**
	 * Filled by formatted() with four arguments in order: the first-player key, its value, the
	 * board-size key, its value.
	 */
	private static final String TEMPLATE = """
			# Villager Connect Four configuration.

			# Who drops the first disc.
			#
			#   villager   The default. Connect Four is a solved game: on the standard 7x6 board
			#              the player who moves first can force a win, opening in the centre.
			#              Giving the villager that side is what makes a Master genuinely
			#              unbeatable rather than merely strong, and what the difficulty ladder
			#              was built against.
			#
			#   player     You move first, and so you get the theoretically winning side. Play
			#              accurately enough and even a Master cannot stop you. Friendlier, and
			#              the sanctioned way past the top of the ladder.
			#
			# Whoever moves first plays yellow, so this also decides your colour.
			%s=%s

			# Board size, as WIDTHxHEIGHT. The standard game is 7x6.
			#
			# Other sizes change the game outright rather than just its scale: 7x6 is a win for
			# whoever moves first, while several smaller boards are draws with perfect play. The
			# villagers adapt, but the difficulty ladder was tuned on 7x6.
			#
			# Width and height must each be at least 4, and width * (height + 1) must not exceed
			# 64 - the board is stored in a single 64-bit word, one column per height+1 bits.
			%s=%s
			""";

	/**
	 * These initial values are also what stays in effect when the file has just been written.
	 */
	private static boolean villagerMovesFirst = true;
	private static Geometry geometry = Geometry.STANDARD;

	private ConnectFourConfig() {}

	/** Whether the villager opens (and so plays yellow). */
	public static boolean villagerMovesFirst() {
		return villagerMovesFirst;
	}

	/** The board the villagers will be playing on. */
	public static Geometry geometry() {
		return geometry;
	}

	/** Called early in {@code ModInitializer.onInitialize}, before anything reads {@link #geometry}. */
	public static void load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
		try {
			if (Files.notExists(path)) {
				write(path);
			} else {
				Map<String, String> values = read(path);
				villagerMovesFirst = parseFirstPlayer(values.getOrDefault(FIRST_PLAYER, ""));
				geometry = parseBoardSize(values.getOrDefault(BOARD_SIZE, ""));
			}
		} catch (IOException e) {
			VillagerConnectFour.LOGGER.warn("could not read {}, using defaults", path, e);
			villagerMovesFirst = true;
			geometry = Geometry.STANDARD;
		}

		VillagerConnectFour.LOGGER.info("board {}, {} moves first", geometry,
				villagerMovesFirst ? "villager" : "player");
	}

	private static Map<String, String> read(Path path) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String line : Files.readAllLines(path)) {
			String trimmed = line.trim();
			// Blank lines fall through to the '=' check, which drops them.
			if (trimmed.startsWith("#")) continue;

			int eq = trimmed.indexOf('=');
			// eq > 0 drops lines with no '=' (-1) and lines with an empty key (0). Only the first
			// '=' splits, so "board-size = 8x7" gives key "board-size" and value "8x7". A repeated
			// key keeps its last value.
			if (eq > 0) {
				values.put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
			}
		}
		return values;
	}

	private static boolean parseFirstPlayer(String value) {
		// Matching ignores case under the root locale, so "PLAYER" also picks the player. An empty
		// value means the key was absent, and it counts as villager without a warning.
		return switch (value.toLowerCase(Locale.ROOT)) {
			case "player" -> false;
			case "villager", "" -> true;
			default -> {
				VillagerConnectFour.LOGGER.warn("unknown {} '{}', using villager", FIRST_PLAYER, value);
				yield true;
			}
		};
	}

	private static Geometry parseBoardSize(String value) {
		if (value.isEmpty()) return Geometry.STANDARD;

		// Validation is left to Geometry.parse; the message of its IllegalArgumentException goes
		// into the warning before the fallback.
		try {
			return Geometry.parse(value);
		} catch (IllegalArgumentException e) {
			VillagerConnectFour.LOGGER.warn("unusable {} '{}' ({}), using 7x6", BOARD_SIZE, value,
					e.getMessage());
			return Geometry.STANDARD;
		}
	}

	private static void write(Path path) throws IOException {
		// Creates the config directory if it does not exist yet, so the first write does not fail
		// on a missing parent.
		Files.createDirectories(path.getParent());
		Files.writeString(path, TEMPLATE.formatted(
				FIRST_PLAYER, "villager",
				BOARD_SIZE, Geometry.STANDARD.toString()));
	}
}
