/*
 * Defines an empty client-to-server message that asks to begin a game. Because it has no fields,
 * its codec writes no bytes and every decode yields the one shared instance built here.
 */
package com.gartaren.villagerconnectfour.net;

import com.gartaren.villagerconnectfour.VillagerConnectFour;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C2S: the player asks to start a game. Carries no data. */
public record ConnectFourChallengeC2S() implements CustomPacketPayload {
    /**
     * type() returns this id, which both sides must register identically so the payload can be
     * matched to its codec.
     */
    public static final CustomPacketPayload.Type<ConnectFourChallengeC2S> TYPE =
        new CustomPacketPayload.Type<>(VillagerConnectFour.id("challenge"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ConnectFourChallengeC2S> CODEC =
        StreamCodec.unit(new ConnectFourChallengeC2S());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
