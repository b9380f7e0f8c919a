// Stand-in for Minecraft's VillagerData: the level, 1 to 5.
package net.minecraft.world.entity.npc.villager;

public record VillagerData(int level) {
}
