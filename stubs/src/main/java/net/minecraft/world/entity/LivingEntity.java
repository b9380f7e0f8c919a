// Stand-in for Minecraft's LivingEntity: it can die.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
	private volatile boolean dead;

	protected LivingEntity(Level level) {
		super(level);
	}

	public void kill() {
		// Only flags death, dealing no damage.
		dead = true;
	}

	@Override
	public boolean isAlive() {
		return !dead && super.isAlive();
	}
}
