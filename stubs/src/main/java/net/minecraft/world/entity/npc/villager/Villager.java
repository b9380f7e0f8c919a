// Stand-in for Minecraft's Villager: a named merchant with a level.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity implements Merchant {
	private final String name;
	private final VillagerData villagerData;

	public Villager(Level level, String name, int villagerLevel) {
		super(level);
		this.name = name;
		this.villagerData = new VillagerData(villagerLevel);
	}

	public VillagerData getVillagerData() {
		return villagerData;
	}

	public Component getDisplayName() {
		// Plain given name, not the public profession-based or custom name.
		return Component.literal(name);
	}
}
