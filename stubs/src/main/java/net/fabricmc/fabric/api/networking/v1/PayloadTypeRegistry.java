// Stand-in for Fabric API's PayloadTypeRegistry. It also carries payloads in this one-process
// host: each is encoded with its registered codec, decoded again, logged and kept in SENT.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {
	private static final Logger LOGGER = LoggerFactory.getLogger("network");
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>("C2S");
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>("S2C");

	/** Every payload carried, as decoded on the receiving side, in order. */
	public static final List<CustomPacketPayload> SENT = new CopyOnWriteArrayList<>();

	private final String direction;
	private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new HashMap<>();

	private PayloadTypeRegistry(String direction) {
		this.direction = direction;
	}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
		return SERVERBOUND;
	}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
		return CLIENTBOUND;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		if (codecs.putIfAbsent(type, codec) != null) {
			throw new IllegalArgumentException(type.id() + " is already registered");
		}
	}

	/** Writes the payload to bytes and reads it back as the other side would. */
	@SuppressWarnings("unchecked")
	public <T extends CustomPacketPayload> T carry(T payload) {
		StreamCodec<? super B, T> codec = (StreamCodec<? super B, T>) codecs.get(payload.type());
		if (codec == null) {
			throw new IllegalArgumentException(direction + " payload " + payload.type().id() + " is not registered");
		}
		B buf = (B) new RegistryFriendlyByteBuf();
		codec.encode(buf, payload);
		T received = codec.decode(buf);
		LOGGER.info("{} {}", direction, received);
		SENT.add(received);
		return received;
	}
}
