// Stand-in for Minecraft's InventoryScreen: the entity is a blank placeholder rectangle.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
	private InventoryScreen() {}

	public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor gg, int x1, int y1, int x2, int y2,
			int size, float scale, int mouseX, int mouseY, LivingEntity entity) {
		// The mouse position, scale and entity are ignored here, while Minecraft turns the
		// rendered entity toward the mouse.
		int centre = (x1 + x2) / 2;
		int bottom = (y1 + y2) / 2 + size;
		gg.fill(centre - size / 3, bottom - 2 * size, centre + size / 3, bottom, 0xFF8A6A4A);
	}
}
