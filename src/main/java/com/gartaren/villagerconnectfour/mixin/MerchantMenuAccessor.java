/*
 * Exposes the private trader field of MerchantMenu through a generated getter, so code holding a
 * merchant menu can reach its merchant.
 */
package com.gartaren.villagerconnectfour.mixin;

import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MerchantMenu.class)
public interface MerchantMenuAccessor {
    @Accessor("trader")
    Merchant villagerconnectfour$getTrader();
}
