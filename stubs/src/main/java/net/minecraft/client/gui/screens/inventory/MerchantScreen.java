// Stand-in for Minecraft's villager trading screen: the 276x166 panel, with no trades drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MerchantMenu;

public class MerchantScreen extends Screen {
	private static final int PANEL_WIDTH = 276;
	private static final int PANEL_HEIGHT = 166;

	public MerchantScreen(MerchantMenu menu, Component title) {
		super(title);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
		int left = (width - PANEL_WIDTH) / 2;
		int top = (height - PANEL_HEIGHT) / 2;
		gg.fill(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xFFC6C6C6);
		gg.centeredText(font, title, width / 2, top + 6, 0xFF404040);
		super.extractRenderState(gg, mouseX, mouseY, partialTick);
	}

	/** Closing the screen closes the menu on the server too. */
	@Override
	public void onClose() {
		minecraft.player.closeContainer();
		super.onClose();
	}
}
