/*
 * Carries a client's move, made up of which game and which column to drop into. The codec writes
 * gameId and then column as variable-length ints, and decoding reads them back in that same order
 * into the canonical constructor.
 */
package com.gartaren.villagerconnectfour.net;

import com.gartaren.villagerconnectfour.VillagerConnectFour;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C2S: the player drops a piece into the given column of the given game. */
public record ConnectFourDropC2S(int gameId, int column) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConnectFourDropC2S> TYPE =
        new CustomPacketPayload.Type<>(VillagerConnectFour.id("drop"));

    /**
     * No range check happens in this record, so a negative or off-board column decodes exactly as
     * it was sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConnectFourDropC2S> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConnectFourDropC2S::gameId,
            ByteBufCodecs.VAR_INT, ConnectFourDropC2S::column,
            ConnectFourDropC2S::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
