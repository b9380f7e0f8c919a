/*
 * Tests how ConnectFourConfig reads its file: which side moves first and the board size. The first
 * test runs while the file is still the template the launch wrote, and checks the defaults and
 * that the MerchantMenu mixin is applied. The second rewrites the file through Host.config, reads
 * both settings, and checks that bad values fall back to the defaults with warnings on System.err.
 * The run order is fixed because Host.config overwrites the file the first test reads.
 */
package com.gartaren.villagerconnectfour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import com.gartaren.villagerconnectfour.connectfour.Geometry;
import com.gartaren.villagerconnectfour.mixin.MerchantMenuAccessor;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Loading comes first, while the file is as the launch wrote it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectFourConfigTest {

	/**
	 * Order 1 keeps this test ahead of the one that overwrites the file, so the file still holds
	 * what the launch wrote.
	 */
	@Test
	@Order(1)
	void loadingWritesTheTemplateWithTheDefaultsAndAppliesTheMixin() throws Exception {
		String written = Files.readString(Host.CONFIG);
		assertTrue(written.contains("first-player=villager") && written.contains("board-size=7x6"), written);
		assertTrue(ConnectFourConfig.villagerMovesFirst());
		assertEquals(Geometry.STANDARD, ConnectFourConfig.geometry());

		Villager villager = Host.villager(1, 2);
		// The cast only works if the mixin was woven into MerchantMenu, and its getter must hand
		// back the villager passed to the constructor.
		assertSame(villager, ((MerchantMenuAccessor) new MerchantMenu(villager)).villagerconnectfour$getTrader());
	}

	@Test
	@Order(2)
	void readsBothSettingsAndFallsBackWithAWarning() {
		// "PLAYER" in upper case is accepted, so the player value is matched without regard to
		// case.
		Host.config("first-player=PLAYER\nboard-size=6x5\n");
		assertFalse(ConnectFourConfig.villagerMovesFirst());
		assertEquals(new Geometry(6, 5), ConnectFourConfig.geometry());

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// An autoflushing stream captures the warnings, and the finally block restores stderr even
		// when an assertion fails.
		System.setErr(new PrintStream(log, true));
		try {
			Host.config("first-player=nobody\nboard-size=3x3\n");
			assertTrue(ConnectFourConfig.villagerMovesFirst());
			assertEquals(Geometry.STANDARD, ConnectFourConfig.geometry());
			// Here first-player is valid and only the board falls back, so each setting falls back
			// on its own; 9x7 needs 9 * (7 + 1) = 72 bits, past the 64 that 8x7 fills exactly.
			Host.config("first-player=player\nboard-size=9x7\n");
			assertEquals(Geometry.STANDARD, ConnectFourConfig.geometry());
		} finally {
			System.setErr(err);
		}
		String warnings = log.toString();
		assertTrue(warnings.contains("WARN") && warnings.contains("'nobody'") && warnings.contains("'3x3'")
				&& warnings.contains("'9x7'"), warnings);
	}
}
