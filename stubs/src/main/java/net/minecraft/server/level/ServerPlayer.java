// Stand-in for Minecraft's ServerPlayer. What it shows reaches the client of this one-process
// host when that client plays this player.
package net.minecraft.server.level;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerPlayer extends Player {
	private static final Logger LOGGER = LoggerFactory.getLogger("server");

	public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);

	public ServerPlayer(Level level, String name) {
		super(level, new GameProfile(UUID.randomUUID(), name));
	}

	public void sendOverlayMessage(Component message) {
		LOGGER.info("overlay for {}: {}", getGameProfile().name(), message.getString());
		if (isClient()) Minecraft.getInstance().gui.setOverlayMessage(message);
	}

	/** Opens the villager's trading menu, and its screen on this player's client. */
	public void openTradingMenu(Villager villager) {
		MerchantMenu menu = new MerchantMenu(villager);
		containerMenu = menu;
		if (isClient()) Minecraft.getInstance().gui.setScreen(new MerchantScreen(menu, villager.getDisplayName()));
	}

	public void closeContainer() {
		// Sets the menu to null; the public ServerPlayer falls back to the player's inventory
		// menu, so containerMenu is never null there.
		containerMenu = null;
		if (isClient() && Minecraft.getInstance().gui.screen() instanceof MerchantScreen) {
			Minecraft.getInstance().gui.setScreen(null);
		}
	}

	private boolean isClient() {
		return Minecraft.getInstance().player == this;
	}
}
