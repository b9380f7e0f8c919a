// Stand-in for Fabric API's ServerPlayNetworking: a payload reaches the client of this one-process
// host when it is sent to the player that client plays, on the sender's thread.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
	private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ServerPlayNetworking() {}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type, handler) == null;
	}

	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		CustomPacketPayload received = PayloadTypeRegistry.clientboundPlay().carry(payload);
		if (player == Minecraft.getInstance().player) {
			ClientPlayNetworking.receive(received);
		}
	}

	/** The server side of ClientPlayNetworking.send. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload, ServerPlayer player) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
		if (handler != null) {
			handler.receive(payload, () -> player);
		}
	}

	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
		ServerPlayer player();
	}
}
