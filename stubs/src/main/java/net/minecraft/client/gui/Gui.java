// Stand-in for Minecraft's Gui: the open screen and the overlay message.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
	private final Minecraft minecraft;
	private Screen screen;
	private Component overlayMessage;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** Shows the screen, initialised for the window; null closes it. */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft, Minecraft.WIDTH, Minecraft.HEIGHT);
		}
	}

	public Screen screen() {
		return screen;
	}

	public void setOverlayMessage(Component message) {
		this.overlayMessage = message;
	}

	public Component overlayMessage() {
		return overlayMessage;
	}
}
