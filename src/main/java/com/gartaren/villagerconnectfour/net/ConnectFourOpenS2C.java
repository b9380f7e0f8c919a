/*
 * Gives the client what it needs to show a game screen: the game id, the opponent's display name
 * and level, the moves so far as a string, the villager entity id, the board width and height, and
 * two turn flags. The codec serialises the nine components in declaration order, with ints as
 * VarInts, strings as UTF-8 and flags as single bytes, and decoding rebuilds the record through
 * its constructor.
 */
package com.gartaren.villagerconnectfour.net;

import com.gartaren.villagerconnectfour.VillagerConnectFour;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C: server tells the player to open the Connect Four screen against a specific villager with
 * the given board dimensions, moves so far and who-moves-first flag.
 */
public record ConnectFourOpenS2C(
    int gameId,
    String villagerName,
    int villagerLevel,
    String moves,
    int villagerEntityId,
    int width,
    int height,
    boolean playerIsFirst,
    boolean playerToMove
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConnectFourOpenS2C> TYPE =
        new CustomPacketPayload.Type<>(VillagerConnectFour.id("open"));

    /**
     * Line order here is the wire order, so reordering entries changes the format on both ends.
     * playerIsFirst fixes who opened the game, while playerToMove gives the current turn, and the
     * two can differ once moves exist.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConnectFourOpenS2C> CODEC =
        StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ConnectFourOpenS2C::gameId,
            ByteBufCodecs.STRING_UTF8, ConnectFourOpenS2C::villagerName,
            ByteBufCodecs.VAR_INT, ConnectFourOpenS2C::villagerLevel,
            ByteBufCodecs.STRING_UTF8, ConnectFourOpenS2C::moves,
            ByteBufCodecs.VAR_INT, ConnectFourOpenS2C::villagerEntityId,
            ByteBufCodecs.VAR_INT, ConnectFourOpenS2C::width,
            ByteBufCodecs.VAR_INT, ConnectFourOpenS2C::height,
            ByteBufCodecs.BOOL, ConnectFourOpenS2C::playerIsFirst,
            ByteBufCodecs.BOOL, ConnectFourOpenS2C::playerToMove,
            ConnectFourOpenS2C::new
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
