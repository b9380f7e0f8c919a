// Stand-in for Minecraft's Player: a profile and the open menu, null when none is open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
	private final GameProfile gameProfile;
	public AbstractContainerMenu containerMenu;

	protected Player(Level level, GameProfile gameProfile) {
		super(level);
		this.gameProfile = gameProfile;
		this.uuid = gameProfile.id();
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}
}
