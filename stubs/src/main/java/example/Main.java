// The example that plays Minecraft's part for the mods on the classpath: a stand-in server and
// client with one player beside one villager, whose trading screen opens at the start. The
// player's actions come from standard input, one a line:
//   click X Y   left click at that point of the screen (scaled pixels of the 480x270 window)
//   esc         Escape: closes the screen
//   wait S      S seconds of server ticks, 20 a second
//   walk N      the player steps N blocks further from the villager
//   kill        the villager dies
//   quit        the player disconnects
//   stop        the server stops and the example ends
//   shot FILE   saves the screen as a PNG
// Run it with the stand-in loader as its Java agent; the argument is the villager's level, 1 to 5.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;

public final class Main {
	private static int mouseX;
	private static int mouseY;

	private Main() {}

	public static void main(String[] args) throws Exception {
		int level = args.length > 0 ? Integer.parseInt(args[0]) : 1;
		StandInLoader.launch();

		MinecraftServer server = new MinecraftServer();
		ServerPlayer player = server.join("Steve");
		Villager villager = new Villager(server.overworld(), "Librarian", level);
		villager.setPos(2, 0, 0);
		server.overworld().addFreshEntity(villager);
		Minecraft client = Minecraft.getInstance();
		client.level = server.overworld();
		client.player = player;
		player.openTradingMenu(villager);

		String shown = describe(client);
		System.out.println(shown);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] words = line.trim().split("\\s+");
			Screen screen = client.gui.screen();
			switch (words[0]) {
				case "click" -> {
					mouseX = Integer.parseInt(words[1]);
					mouseY = Integer.parseInt(words[2]);
					if (screen != null) screen.mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
				}
				case "esc" -> {
					if (screen != null) screen.onClose();
				}
				case "wait" -> {
					for (int tick = 0; tick < Double.parseDouble(words[1]) * 20; tick++) {
						server.tickServer();
						Thread.sleep(50);
						shown = show(client, shown);
					}
				}
				case "walk" -> player.setPos(player.getX() + Double.parseDouble(words[1]), 0, 0);
				case "kill" -> villager.kill();
				case "quit" -> server.disconnect(player);
				case "stop" -> {
					server.stopServer();
					return;
				}
				case "shot" -> shot(client, new File(words[1]));
				case "" -> { }
				default -> System.out.println("unknown command: " + line);
			}
			shown = show(client, shown);
		}
	}

	/** Prints the screen when it has changed since it was last shown. */
	private static String show(Minecraft client, String shown) {
		String now = describe(client);
		if (!now.equals(shown)) System.out.println(now);
		return now;
	}

	/** The screen's name and title, its widgets with label and bounds, and the overlay message. */
	private static String describe(Minecraft client) {
		Screen screen = client.gui.screen();
		if (screen == null) return "screen: none";
		StringBuilder out = new StringBuilder("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
		for (AbstractWidget widget : screen.widgets()) {
			out.append(String.format("%n  [%s] at %d,%d size %dx%d", widget.getMessage().getString(),
					widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight()));
		}
		Component overlay = client.gui.overlayMessage();
		if (overlay != null) out.append("\n  overlay: ").append(overlay.getString());
		return out.toString();
	}

	private static void shot(Minecraft client, File file) throws IOException {
		GuiGraphicsExtractor gg = new GuiGraphicsExtractor(Minecraft.WIDTH, Minecraft.HEIGHT);
		gg.fill(0, 0, Minecraft.WIDTH, Minecraft.HEIGHT, 0xFF3B5D2E);
		Screen screen = client.gui.screen();
		if (screen != null) screen.extractRenderState(gg, mouseX, mouseY, 0);
		ImageIO.write(gg.image(), "png", file);
		System.out.println("saved " + file);
	}
}
