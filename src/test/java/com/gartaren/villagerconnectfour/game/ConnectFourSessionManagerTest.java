package com.gartaren.villagerconnectfour.game;

import static com.gartaren.villagerconnectfour.Host.await;
import static com.gartaren.villagerconnectfour.Host.last;
import static com.gartaren.villagerconnectfour.Host.lastSound;
import static com.gartaren.villagerconnectfour.Host.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartaren.villagerconnectfour.Host;
import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.MoveSequence;
import com.gartaren.villagerconnectfour.net.ConnectFourChallengeC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourDropC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourOutcome;
import com.gartaren.villagerconnectfour.net.ConnectFourResignC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;

import org.junit.jupiter.api.Test;

/** The server half of a game, driven by payloads as the client sends them. */
class ConnectFourSessionManagerTest {

	/** The player challenges from the villager's trading screen; returns the open payload. */
	private static ConnectFourOpenS2C challenge(ServerPlayer player) {
		Minecraft.getInstance().player = player;
		int before = sent().size();
		ClientPlayNetworking.send(new ConnectFourChallengeC2S());
		ConnectFourOpenS2C open = last(ConnectFourOpenS2C.class);
		// A refused challenge carries no new open payload, so the helper returns null unless the
		// latest open payload lies past the count taken before sending.
		return sent().indexOf(open) > before ? open : null;
	}

	/** Runs the action, ticks for a second and a half, and counts the states sent meanwhile. */
	private static long statesDuring(Runnable action) {
		int before = sent().size();
		action.run();
		// 30 ticks of 50 ms give a running search a second and a half to answer.
		for (int tick = 0; tick < 30; tick++) {
			Host.SERVER.tickServer();
			Host.sleep(50);
		}
		return sent().subList(before, sent().size()).stream().filter(ConnectFourStateS2C.class::isInstance).count();
	}

	@Test
	void challengeOpensAGameAndTheVillagerOpensIt() {
		Host.config("");
		// A level 3 villager 2 blocks away, with the default config making the villager move
		// first.
		ServerPlayer player = Host.trade("Steve", Host.villager(3, 2));
		ConnectFourOpenS2C open = challenge(player);
		assertEquals(7, open.width());
		assertEquals(6, open.height());
		assertFalse(open.playerIsFirst() || open.playerToMove());
		assertEquals("", open.moves());
		// Opening the game closes the player's trading menu.
		assertNull(player.containerMenu);

		ConnectFourStateS2C reply = await(ConnectFourStateS2C.class, s -> s.gameId() == open.gameId());
		// The villager's reply holds just its opening move and hands the turn to the player.
		assertEquals(1, reply.moves().length());
		assertTrue(reply.playerToMove());
		assertEquals(ConnectFourOutcome.ONGOING, reply.outcome());
	}

	@Test
	void refusesABusyVillagerAndChallengesWithoutAVillagerAtHand() {
		Host.config("first-player=player");
		Villager villager = Host.villager(1, 2);
		challenge(Host.trade("Steve", villager));
		ServerPlayer alex = Host.trade("Alex", villager);
		assertNull(challenge(alex));
		// A refusal reaches the client as an overlay message rather than a payload.
		assertEquals("This villager is already playing", Minecraft.getInstance().gui.overlayMessage().getString());

		alex.closeContainer();
		// Once Alex has closed the trading screen, no villager is at hand, so the challenge is
		// refused.
		assertNull(challenge(alex));
		Villager dead = Host.villager(1, 2);
		dead.kill();
		assertNull(challenge(Host.trade("Sam", dead)));
		// A villager 9 blocks away is too far, while one 8 blocks away still gets a standard
		// 7-wide game.
		assertNull(challenge(Host.trade("Kim", Host.villager(1, 9))));
		assertEquals(7, challenge(Host.trade("Lee", Host.villager(1, 8))).width());
	}

	/** Sends the drop and checks that no state answers it. */
	private static void ignored(ConnectFourDropC2S drop) {
		// Comparing identity only works because any answer would be carried at once, before the
		// next line.
		ConnectFourStateS2C before = last(ConnectFourStateS2C.class);
		ClientPlayNetworking.send(drop);
		assertSame(before, last(ConnectFourStateS2C.class));
	}

	/**
	 * The player always drops in the leftmost open column. A Journeyman blocks every three, so the
	 * first column fills without a four; the game ends with the villager's sound for its outcome.
	 */
	@Test
	void dropsAreAnsweredBadOnesChangeNothingAndAWinEndsTheGame() {
		Host.config("first-player=player");
		int game = challenge(Host.trade("Steve", Host.villager(3, 2))).gameId();
		// A drop for another game id is ignored.
		ignored(new ConnectFourDropC2S(game + 1, 0));
		Board board = new Board();
		ConnectFourStateS2C state;
		do {
			// Once column 0 is full, a drop there must be ignored before the player moves on to
			// the leftmost open column.
			if (!board.canPlay(0)) ignored(new ConnectFourDropC2S(game, 0));
			int column = board.legalMoves()[0];
			ClientPlayNetworking.send(new ConnectFourDropC2S(game, column));
			// The server echoes the player's own drop at once, with the column, one more move and
			// the villager to move.
			ConnectFourStateS2C mine = last(ConnectFourStateS2C.class);
			assertEquals(column, mine.lastColumn());
			assertEquals(board.moves() + 1, mine.moves().length());
			assertFalse(mine.playerToMove());
			// Out of turn while the villager thinks.
			ignored(new ConnectFourDropC2S(game, column));
			// If the player's drop ended the game, no villager reply will come, so awaiting one
			// would time out.
			state = mine.outcome().isOver() ? mine : await(ConnectFourStateS2C.class, s -> true);
			// The board is rebuilt from the server's moves, so the next legal column follows the
			// real game.
			board = MoveSequence.parse(state.moves());
		} while (!state.outcome().isOver());
		assertFalse(board.canPlay(0));
		// The villager celebrates its win, says no to the player's win and yes to any other end,
		// such as a draw.
		assertSame(switch (state.outcome()) {
			case VILLAGER_WON -> SoundEvents.VILLAGER_CELEBRATE;
			case PLAYER_WON -> SoundEvents.VILLAGER_NO;
			default -> SoundEvents.VILLAGER_YES;
		}, lastSound());
	}

	@Test
	void resigningEndsTheGameAndTheVillagerCelebrates() {
		Host.config("first-player=player");
		int game = challenge(Host.trade("Steve", Host.villager(1, 2))).gameId();
		ClientPlayNetworking.send(new ConnectFourResignC2S(game));
		// A resign is answered at once with PLAYER_RESIGNED, without any ticks.
		assertEquals(ConnectFourOutcome.PLAYER_RESIGNED, last(ConnectFourStateS2C.class).outcome());
		assertSame(SoundEvents.VILLAGER_CELEBRATE, lastSound());
	}

	/** Twenty ticks hold one abandonment check. */
	private static ConnectFourStateS2C afterTwentyTicks() {
		for (int tick = 0; tick < 20; tick++) {
			Host.SERVER.tickServer();
		}
		return last(ConnectFourStateS2C.class);
	}

	@Test
	void aDistantPlayerOrADeadVillagerAbandonsTheGame() {
		Host.config("first-player=player");
		ServerPlayer player = Host.trade("Steve", Host.villager(1, 2));
		int game = challenge(player).gameId();
		// At x -15 the player stands 17 blocks from the villager at x 2.
		player.setPos(-15, 0, 0);
		// An abandoned game is reported with empty moves, last column -1 and no player turn.
		assertEquals(new ConnectFourStateS2C(game, "", -1, ConnectFourOutcome.ABANDONED.ordinal(), false), afterTwentyTicks());

		Villager villager = Host.villager(1, 2);
		int second = challenge(Host.trade("Alex", villager)).gameId();
		villager.kill();
		assertEquals(new ConnectFourStateS2C(second, "", -1, ConnectFourOutcome.ABANDONED.ordinal(), false), afterTwentyTicks());
	}

	@Test
	void disconnectAndStopEndGamesAndDropARunningSearch() {
		Host.config("");
		Villager villager = Host.villager(1, 2);
		ServerPlayer steve = Host.trade("Steve", villager);
		challenge(steve);
		// With the default config the villager searches first. Disconnecting during that search
		// sends no state, so the search's result is dropped.
		assertEquals(0, statesDuring(() -> Host.SERVER.disconnect(steve)));
		// The villager is free again.
		challenge(Host.trade("Alex", villager));
		// Stopping the server mid-search likewise sends nothing for Alex's game.
		assertEquals(0, statesDuring(Host.SERVER::stopServer));
	}
}
