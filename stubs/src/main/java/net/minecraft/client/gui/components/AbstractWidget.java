// Stand-in for Minecraft's AbstractWidget: a labelled box that draws itself and takes left clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private Component message;

	protected AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Component getMessage() {
		return message;
	}

	public void setMessage(Component message) {
		this.message = message;
	}

	public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
		gg.fill(x, y, x + width, y + height, 0xFF000000);
		gg.fill(x + 1, y + 1, x + width - 1, y + height - 1, isMouseOver(mouseX, mouseY) ? 0xFF8C8CB4 : 0xFF6F6F6F);
		gg.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
	}

	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		// This stub plays no click sound and has no active or visible flag to check, both of which
		// Minecraft's widget uses before calling onClick.
		if (click.button() != 0 || !isMouseOver(click.x(), click.y())) return false;
		onClick();
		return true;
	}

	protected abstract void onClick();

	private boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
