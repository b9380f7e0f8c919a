// Stand-in for Minecraft's StreamCodec: unit and the composites of 1, 2, 5 and 9 fields.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Reads and writes a value on a buffer of any type B; the public interface also offers map,
 * dispatch and other combinators, which are absent here.
 */
public interface StreamCodec<B, V> {
	V decode(B buf);

	void encode(B buf, V value);

	static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
		return new StreamCodec<>() {
			@Override
			public V decode(B buf) {
				return decoder.apply(buf);
			}

			@Override
			public void encode(B buf, V value) {
				encoder.accept(buf, value);
			}
		};
	}

	/** Writes nothing and reads back {@code value}; only a value equal to it encodes. */
	static <B, V> StreamCodec<B, V> unit(V value) {
		return of((buf, v) -> {
			if (!v.equals(value)) throw new IllegalStateException("can't encode " + v + ", expected " + value);
		}, buf -> value);
	}

	static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> make) {
		return fields(v -> make.apply(cast(v[0])), c1, g1);
	}

	static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> make) {
		return fields(v -> make.apply(cast(v[0]), cast(v[1])), c1, g1, c2, g2);
	}

	static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
			Function5<T1, T2, T3, T4, T5, C> make) {
		return fields(v -> make.apply(cast(v[0]), cast(v[1]), cast(v[2]), cast(v[3]), cast(v[4])),
				c1, g1, c2, g2, c3, g3, c4, g4, c5, g5);
	}

	static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
			StreamCodec<? super B, T6> c6, Function<C, T6> g6, StreamCodec<? super B, T7> c7, Function<C, T7> g7,
			StreamCodec<? super B, T8> c8, Function<C, T8> g8, StreamCodec<? super B, T9> c9, Function<C, T9> g9,
			Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> make) {
		return fields(v -> make.apply(cast(v[0]), cast(v[1]), cast(v[2]), cast(v[3]), cast(v[4]), cast(v[5]),
				cast(v[6]), cast(v[7]), cast(v[8])), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8, c9, g9);
	}

	/** Codec and getter pairs, written and read in their order. */
	@SuppressWarnings("unchecked")
	private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... pairs) {
		return of((buf, value) -> {
			for (int i = 0; i < pairs.length; i += 2) {
				((StreamCodec<B, Object>) pairs[i]).encode(buf, ((Function<C, Object>) pairs[i + 1]).apply(value));
			}
		}, buf -> {
			Object[] values = new Object[pairs.length / 2];
			for (int i = 0; i < values.length; i++) {
				values[i] = ((StreamCodec<B, Object>) pairs[2 * i]).decode(buf);
			}
			return make.apply(values);
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value) {
		return (T) value;
	}

	/**
	 * The public composite methods take DataFixerUpper's Function5 and Function9 from
	 * com.mojang.datafixers.util, not these nested interfaces.
	 */
	interface Function5<T1, T2, T3, T4, T5, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
	}

	interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9);
	}
}
