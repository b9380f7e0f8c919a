package com.gartaren.villagerconnectfour.connectfour.engine;

import java.util.Arrays;

/**
 * A fixed-size, direct-mapped table of previously searched positions. Each slot holds a key,
 * score, search depth and bound flag in parallel arrays; a new entry simply overwrites whatever
 * occupied its slot. Access is not synchronised.
 */
public final class TranspositionTable {

    public static final int MISS = Integer.MIN_VALUE;

    public static final byte EXACT = 0;
    public static final byte LOWER = 1;
    public static final byte UPPER = 2;

    private static final long UNUSED = -1L;

    private final long[] keys;
    private final short[] scores;
    private final byte[] depths;
    private final byte[] flags;
    private final int mask;

    public TranspositionTable(int sizeBits) {
        // The exponent is clamped to 8..24. For example, 20 gives 1,048,576 slots and mask
        // 0xFFFFF.
        int size = 1 << Math.clamp(sizeBits, 8, 24);
        this.mask = size - 1;
        this.keys = new long[size];
        this.scores = new short[size];
        this.depths = new byte[size];
        this.flags = new byte[size];
        Arrays.fill(this.keys, UNUSED);
    }

    /**
     * Returns a usable score for this position, or {@link #MISS}. A stored value can only be
     * trusted as far as its bound allows.
     */
    public int probe(long key, int depth, int alpha, int beta) {
        int slot = index(key);
        // A different key in the slot, or an entry searched to a shallower depth than requested,
        // cannot answer this probe.
        if (keys[slot] != key || depths[slot] < depth) {
            return MISS;
        }
        int score = scores[slot];
        return switch (flags[slot]) {
            case EXACT -> score;
            // A lower bound settles the position only once it reaches beta. An upper bound settles
            // it only at or below alpha.
            case LOWER -> score >= beta ? score : MISS;
            case UPPER -> score <= alpha ? score : MISS;
            default -> MISS;
        };
    }

    public void store(long key, int depth, int score, byte flag) {
        int slot = index(key);
        keys[slot] = key;
        // Scores are kept in 16 bits. Depth is held to 0..127, so deeper searches are recorded as
        // 127.
        scores[slot] = (short) score;
        depths[slot] = (byte) Math.clamp(depth, 0, Byte.MAX_VALUE);
        flags[slot] = flag;
    }

    public void clear() {
        Arrays.fill(keys, UNUSED);
        Arrays.fill(depths, (byte) 0);
    }

    private int index(long key) {
        long spread = key * 0x9E3779B97F4A7C15L;
        return (int) (spread ^ (spread >>> 32)) & mask;
    }
}
