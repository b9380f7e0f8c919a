// Stand-in for Minecraft's MerchantMenu: its trader is read only through an accessor mixin.
package net.minecraft.world.inventory;

import net.minecraft.world.item.trading.Merchant;

public class MerchantMenu extends AbstractContainerMenu {
	private final Merchant trader;

	public MerchantMenu(Merchant trader) {
		this.trader = trader;
	}
}
