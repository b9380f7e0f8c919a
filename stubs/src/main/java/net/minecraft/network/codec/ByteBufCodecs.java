// Stand-in for Minecraft's ByteBufCodecs: VarInts, length-prefixed UTF-8 and booleans.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
	/** The longest string, in chars, that STRING_UTF8 carries. */
	private static final int MAX_STRING = 32767;

	public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

	public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, text) -> {
		if (text.length() > MAX_STRING) throw new IllegalArgumentException("string longer than " + MAX_STRING + ": " + text.length());
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(buf, bytes.length);
		buf.writeBytes(bytes);
	}, buf -> {
		int length = readVarInt(buf);
		// Bad lengths throw IllegalArgumentException here, where Minecraft's string codec throws
		// netty's DecoderException when reading and EncoderException when writing.
		if (length > MAX_STRING * 3 || length < 0 || length > buf.readableBytes()) {
			throw new IllegalArgumentException("bad string length " + length);
		}
		String text = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
		if (text.length() > MAX_STRING) throw new IllegalArgumentException("string longer than " + MAX_STRING + ": " + text.length());
		return text;
	});

	public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

	private ByteBufCodecs() {}

	private static void writeVarInt(ByteBuf buf, int value) {
		// Seven bits a byte, low first; the high bit says another byte follows.
		while ((value & ~0x7F) != 0) {
			buf.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
	}

	private static int readVarInt(ByteBuf buf) {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
		throw new IllegalArgumentException("VarInt too big");
	}
}
