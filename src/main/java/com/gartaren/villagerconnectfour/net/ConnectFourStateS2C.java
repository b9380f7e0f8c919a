/*
 * Sends the client an update for one game: the whole move string rather than a diff, the last
 * column played, an outcome code and whose turn it is. The codec writes the five components in
 * declaration order, and outcome() turns the raw code back into an enum value.
 */
package com.gartaren.villagerconnectfour.net;

import com.gartaren.villagerconnectfour.VillagerConnectFour;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C game state update. Carries the full move string so the client can reconstruct the board,
 * plus the last column played, the player-to-move flag and the outcome.
 */
public record ConnectFourStateS2C(
    int gameId,
    String moves,
    int lastColumn,
    int outcomeId,
    boolean playerToMove
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConnectFourStateS2C> TYPE =
        new CustomPacketPayload.Type<>(VillagerConnectFour.id("state"));

    /**
     * outcomeId travels as a plain int ordinal, so the constant order in ConnectFourOutcome is
     * part of the wire format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConnectFourStateS2C> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConnectFourStateS2C::gameId,
            ByteBufCodecs.STRING_UTF8, ConnectFourStateS2C::moves,
            ByteBufCodecs.VAR_INT, ConnectFourStateS2C::lastColumn,
            ByteBufCodecs.VAR_INT, ConnectFourStateS2C::outcomeId,
            ByteBufCodecs.BOOL, ConnectFourStateS2C::playerToMove,
            ConnectFourStateS2C::new
        );

    /**
     * Decodes through byId. For example, 0 gives ONGOING, 2 gives VILLAGER_WON, and an
     * out-of-range code such as 9 or -1 falls back to ABANDONED instead of throwing.
     */
    public ConnectFourOutcome outcome() {
        return ConnectFourOutcome.byId(outcomeId);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
