/*
 * Tells the server that the player gives up one game, which is identified by gameId alone. The
 * codec writes that id as a single variable-length int and decodes it straight into a new record.
 */
package com.gartaren.villagerconnectfour.net;

import com.gartaren.villagerconnectfour.VillagerConnectFour;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C2S: player resigns the given game. */
public record ConnectFourResignC2S(int gameId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConnectFourResignC2S> TYPE =
        new CustomPacketPayload.Type<>(VillagerConnectFour.id("resign"));

    /**
     * Nothing here ties the id to the sending player, so the record holds whatever id arrives.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConnectFourResignC2S> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConnectFourResignC2S::gameId,
            ConnectFourResignC2S::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
