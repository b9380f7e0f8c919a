// Stand-in for Minecraft's Screen: its widgets draw and take clicks before the screen does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	public int width;
	public int height;
	protected Font font;
	protected Minecraft minecraft;
	private final List<AbstractWidget> widgets = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Fits the screen to the window, builds its widgets anew, then fires AFTER_INIT. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		init();
		ScreenEvents.AFTER_INIT.listeners().forEach(listener -> listener.afterInit(minecraft, this, width, height));
	}

	protected void init() {
	}

	/** The live widget list that Screens.getWidgets hands out. */
	public List<AbstractWidget> widgets() {
		return widgets;
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTick) {
		for (AbstractWidget widget : List.copyOf(widgets)) {
			widget.extractRenderState(gg, mouseX, mouseY, partialTick);
		}
	}

	public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
		for (AbstractWidget widget : List.copyOf(widgets)) {
			// Here the clicked widget neither takes focus nor starts a drag, unlike Minecraft,
			// whose container handler does both.
			if (widget.mouseClicked(click, doubled)) return true;
		}
		return false;
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}

	public boolean isPauseScreen() {
		return true;
	}
}
