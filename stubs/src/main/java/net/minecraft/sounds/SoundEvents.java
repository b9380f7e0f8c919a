// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
	public static final SoundEvent WOOD_PLACE = of("block.wood.place");
	public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
	/**
	 * A direct holder, not a registry reference as in the public class.
	 */
	public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(of("block.note_block.bass"));
	public static final SoundEvent VILLAGER_CELEBRATE = of("entity.villager.celebrate");
	public static final SoundEvent VILLAGER_NO = of("entity.villager.no");
	public static final SoundEvent VILLAGER_YES = of("entity.villager.yes");

	private SoundEvents() {}

	private static SoundEvent of(String path) {
		return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", path));
	}
}
