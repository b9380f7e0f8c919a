// Stand-in for Minecraft's client: a 480x270 scaled window, the screen, a font and sounds.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public static final int WIDTH = 480;
	public static final int HEIGHT = 270;

	public final Gui gui = new Gui(this);
	public final Font font = new Font();
	private final SoundManager soundManager = new SoundManager();
	/** The world this client sees; in this one-process host, the server's own level. */
	public Level level;
	/** The player this client plays; in this one-process host, the server's own player. */
	public ServerPlayer player;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}
}
