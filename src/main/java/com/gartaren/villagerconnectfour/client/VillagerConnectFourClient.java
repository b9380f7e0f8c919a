package com.gartaren.villagerconnectfour.client;

import com.gartaren.villagerconnectfour.client.gui.ClientConnectFourGame;
import com.gartaren.villagerconnectfour.client.gui.ConnectFourScreen;
import com.gartaren.villagerconnectfour.net.ConnectFourChallengeC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;

public class VillagerConnectFourClient implements ClientModInitializer {

	@Override
	@SuppressWarnings("UnstableApiUsage")
	public void onInitializeClient() {
		// An open payload always replaces whatever screen is showing with a new board.
		ClientPlayNetworking.registerGlobalReceiver(ConnectFourOpenS2C.TYPE, (payload, context) ->
				Minecraft.getInstance().gui.setScreen(new ConnectFourScreen(new ClientConnectFourGame(payload))));

		ClientPlayNetworking.registerGlobalReceiver(ConnectFourStateS2C.TYPE, (payload, context) -> {
			Screen current = Minecraft.getInstance().gui.screen();
			// A state is applied only when the open screen shows the same game. Updates for a
			// closed or different game are dropped.
			if (current instanceof ConnectFourScreen board && board.gameId() == payload.gameId()) {
				board.onServerState(payload);
			}
		});

		// Adds a "play" button to the right of the merchant panel.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (!(screen instanceof MerchantScreen)) return;
			Component label = Component.translatable("villagerconnectfour.play");

			// Anchor on the panel's right edge, not the screen's.
			int right = scaledWidth / 2 + MERCHANT_GUI_WIDTH / 2;
			// For example, with a scaled width of 480: right = 240 + 138 = 378 and x = 382.
			int x = right + 4;
			// Size to the label, but no narrower than a standard button.
			int w = Math.max(BUTTON_W, client.font.width(label) + LABEL_PADDING);
			// Never past the right edge.
			w = Math.min(w, Math.max(BUTTON_W, scaledWidth - x - 2));
			// One row further down for every widget already occupying this column.
			int row = occupiedRows(screen, x, w);
			// Row 0 lines up with the top of the merchant panel.
			int y = (scaledHeight - MERCHANT_GUI_HEIGHT) / 2 + STACK_STEP * row;
			// And never past the bottom edge.
			y = Math.min(y, scaledHeight - BUTTON_H - 2);

			Screens.getWidgets(screen).add(Button.builder(label, button ->
					ClientPlayNetworking.send(new ConnectFourChallengeC2S()))
					.bounds(x, y, w, BUTTON_H)
					.build());
		});
	}

	/** Width of the merchant screen's panel. */
	private static final int MERCHANT_GUI_WIDTH = 276;
	/** Height of the merchant screen's panel. */
	private static final int MERCHANT_GUI_HEIGHT = 166;

	private static final int BUTTON_W = 70;
	private static final int BUTTON_H = 20;
	/**
	 * Leaves a 2-pixel gap between stacked buttons.
	 */
	private static final int STACK_STEP = BUTTON_H + 2;
	/** Extra width around the label text. */
	private static final int LABEL_PADDING = 10;

	/**
	 * Widgets already taken in the strip starting at {@code x}.
	 * <p>Counts every widget whose horizontal span reaches the strip.
	 */
	private static int occupiedRows(Screen screen, int x, int width) {
		int count = 0;
		for (AbstractWidget widget : Screens.getWidgets(screen)) {
			// This is a half-open overlap test, so a widget that only touches the strip's edge is
			// not counted. Vertical position is ignored.
			if (widget.getX() + widget.getWidth() > x && widget.getX() < x + width) {
				count++;
			}
		}
		return count;
	}

}
