// Stand-in for Minecraft's Level: the entities by id. Server and client share it in this one-process host.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class Level {
	private final MinecraftServer server;
	private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();

	public Level(MinecraftServer server) {
		this.server = server;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	public void addFreshEntity(Entity entity) {
		entities.put(entity.getId(), entity);
	}
}
