// Stand-in for Minecraft's Font: every character is 6 scaled pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public static final int CHAR_WIDTH = 6;

	public int width(Component text) {
		return width(text.getString());
	}

	public int width(String text) {
		return text.length() * CHAR_WIDTH;
	}
}
