// Stand-in for Minecraft's Entity: an id, a position, and whether it was removed.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

public abstract class Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final int id = NEXT_ID.getAndIncrement();
	private final Level level;
	protected UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private volatile boolean removed;

	protected Entity(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}

	public double getX() {
		return x;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double distanceToSqr(Entity other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void discard() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	/** The one client of this host hears every entity sound. */
	public void playSound(SoundEvent sound) {
		// Plays as a UI sound with no position or falloff; the public method plays at the entity's
		// position in its level.
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, 1.0F, 1.0F));
	}
}
