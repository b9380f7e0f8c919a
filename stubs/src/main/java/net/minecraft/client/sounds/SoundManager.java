// Stand-in for Minecraft's SoundManager: logs what it plays and keeps it in order.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("sound");

	public final List<SimpleSoundInstance> played = new CopyOnWriteArrayList<>();

	public void play(SimpleSoundInstance sound) {
		LOGGER.info("{} pitch {} volume {}", sound.sound().location(), sound.pitch(), sound.volume());
		played.add(sound);
	}
}
