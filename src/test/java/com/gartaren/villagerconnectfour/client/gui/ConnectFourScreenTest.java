/*
 * Drives the client screen the way a user would. It opens a villager's trading screen through
 * Host, clicks at scaled window coordinates, and injects server states with ServerPlayNetworking.
 * It then checks three things: the payloads in Host's sent list, the last sound played, and pixel
 * colours read back from a rendered frame. The tests cover where the Play button sits, an
 * immediate disc drop, a knock on a full column, adopting the villager's move and a win, and
 * resigning with Escape.
 */
package com.gartaren.villagerconnectfour.client.gui;

import static com.gartaren.villagerconnectfour.Host.await;
import static com.gartaren.villagerconnectfour.Host.last;
import static com.gartaren.villagerconnectfour.Host.lastSound;
import static com.gartaren.villagerconnectfour.Host.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.gartaren.villagerconnectfour.Host;
import com.gartaren.villagerconnectfour.net.ConnectFourDropC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourOutcome;
import com.gartaren.villagerconnectfour.net.ConnectFourResignC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;

import org.junit.jupiter.api.Test;

/**
 * The client half, by clicks on the 480x270 window. The Play button's centre is 400,60; on the 7x6
 * board column c is centred at x 155 + 25c and row r at y 187 - 25r.
 */
class ConnectFourScreenTest {

	/**
	 * The screen is read fresh on every call, so after a click that swaps screens the helpers act
	 * on the new one.
	 */
	private static Screen screen() {
		return Minecraft.getInstance().gui.screen();
	}

	/**
	 * Button 0 is the left button, and the coordinates are scaled pixels of the 480x270 window.
	 */
	private static void click(int x, int y) {
		screen().mouseClicked(new MouseButtonEvent(x, y, 0), false);
	}

	/**
	 * orElseThrow makes a missing label fail the test, so calling this alone serves as an
	 * assertion that the widget exists.
	 */
	private static AbstractWidget widget(String label) {
		return Screens.getWidgets(screen()).stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
	}

	/** The colour at the centre of a cell, once any disc has landed. */
	private static int colourAt(int column, int row) {
		// The 400 ms wait lets a falling disc land before the frame is drawn.
		Host.sleep(400);
		GuiGraphicsExtractor gg = new GuiGraphicsExtractor(Minecraft.WIDTH, Minecraft.HEIGHT);
		screen().extractRenderState(gg, 0, 0, 0);
		// The image has two pixels per scaled pixel, so column 3, row 0 is read at (460, 374);
		// setting the alpha byte to FF compares the result as an opaque colour.
		return gg.image().getRGB(2 * (155 + 25 * column), 2 * (187 - 25 * row)) | 0xFF000000;
	}

	/**
	 * The villager is level 1 and stands 2 blocks away. The point 400,60 lies inside Play's bounds
	 * of 382..452 by 52..72, and the cast fails the test if the board did not open.
	 */
	private static ConnectFourScreen play(String config) {
		Host.config(config);
		Host.trade("Steve", Host.villager(1, 2));
		click(400, 60);
		return (ConnectFourScreen) screen();
	}

	@Test
	void playSitsRightOfTheMerchantPanelBelowWidgetsAlreadyThere() {
		Villager villager = Host.villager(1, 2);
		Host.trade("Steve", villager);
		AbstractWidget play = widget("Play");
		assertEquals(List.of(382, 52, 70, 20), List.of(play.getX(), play.getY(), play.getWidth(), play.getHeight()));

		Minecraft.getInstance().gui.setScreen(new MerchantScreen(new MerchantMenu(villager), Component.literal("Trades")) {
			@Override
			protected void init() {
				addRenderableWidget(Button.builder(Component.literal("Other"), b -> { }).bounds(382, 52, 70, 20).build());
			}
		});
		// When a widget already fills Play's spot, Play moves down to 74 = 52 + 20 + 2: below the
		// 20-high Other button, with a 2 pixel gap.
		assertEquals(74, widget("Play").getY());
	}

	@Test
	void playOpensTheBoardAndAClickDropsADiscAtOnce() {
		// With the player first, the click is a legal move without waiting for the villager.
		ConnectFourScreen board = play("first-player=player");
		assertEquals(last(ConnectFourOpenS2C.class).gameId(), board.gameId());
		// Only x picks the column, since 230 = 155 + 25 * 3, and the disc falls to row 0.
		click(230, 100);
		assertEquals(new ConnectFourDropC2S(board.gameId(), 3), last(ConnectFourDropC2S.class));
		assertSame(SoundEvents.WOOD_PLACE, lastSound());
		// Yellow marks the first mover, here the player; at the next test's reply the villager
		// moved first and its disc is yellow too.
		assertEquals(Discs.YELLOW_FILL, colourAt(3, 0));
	}

	@Test
	void aFullColumnKnocksAndSendsNothing() {
		ConnectFourScreen board = play("first-player=player");
		// This injected state puts six discs in column 0 and makes it the player's turn, so on the
		// 6-high board that column is full.
		ServerPlayNetworking.send(Minecraft.getInstance().player, new ConnectFourStateS2C(board.gameId(), "111111", 0, 0, true));
		int before = sent().size();
		// x 155 is column 0, so this click targets the full column.
		click(155, 100);
		assertEquals(before, sent().size());
		assertSame(SoundEvents.NOTE_BLOCK_BASS.value(), lastSound());
	}

	@Test
	void theVillagersMoveIsAdoptedAndAWinTurnsResignIntoClose() {
		ConnectFourScreen board = play("");
		// await ticks the server until the villager's search answers this game.
		ConnectFourStateS2C reply = await(ConnectFourStateS2C.class, s -> s.gameId() == board.gameId());
		assertEquals(Discs.YELLOW_FILL, colourAt(reply.lastColumn(), 0));

		// Red, the player, makes four in the first column.
		ServerPlayNetworking.send(Minecraft.getInstance().player,
				new ConnectFourStateS2C(board.gameId(), "71212121", 0, ConnectFourOutcome.PLAYER_WON.ordinal(), false));
		// Red's four in column 0 comes from moves 2, 4, 6 and 8 of "71212121"; the client marks
		// the player's win with the challenge-complete sound.
		assertSame(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, lastSound());
		widget("Close");
		int before = sent().size();
		// Once the game is over, this click leaves the screen closed and sends nothing, so no
		// resign goes out for a finished game.
		click(10, 10);
		assertNull(screen());
		assertEquals(before, sent().size());
	}

	@Test
	void escapeOnAnUnfinishedGameResigns() {
		ConnectFourScreen board = play("first-player=player");
		board.onClose();
		assertNull(screen());
		assertEquals(new ConnectFourResignC2S(board.gameId()), last(ConnectFourResignC2S.class));
		assertEquals(ConnectFourOutcome.PLAYER_RESIGNED, last(ConnectFourStateS2C.class).outcome());
	}
}
