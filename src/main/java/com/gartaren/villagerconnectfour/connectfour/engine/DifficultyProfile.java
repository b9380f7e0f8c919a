package com.gartaren.villagerconnectfour.connectfour.engine;

import com.gartaren.villagerconnectfour.connectfour.Geometry;

/**
 * How a level plays: its search depth and time budget, what threats it sees, and the flaws it
 * is given on purpose (blunder chance and evaluation noise).
 */
public record DifficultyProfile(
        int maxDepth,
        long timeBudgetMs,
        ThreatVision threatVision,
        boolean parityAware,
        boolean exactSolve,
        int transpositionBits,
        boolean openingBook,
        double blunderChance,
        int evalNoise) {

    /** What the move filter is and is not allowed to see. */
    public enum ThreatVision {
        /** Sees no threats: not even its own four-in-a-rows. */
        NONE,
        /** Takes or blocks what would win on the spot; misses setups. */
        IMMEDIATE,
        /**
         * The full non-losing move set
         * ({@code com.gartaren.villagerconnectfour.connectfour.Board#nonLosingMoves}).
         */
        NON_LOSING
    }

    /** The level's fixed profile; levels outside 1-5 are clamped. */
    public static DifficultyProfile forVillagerLevel(int level) {
        // Zero or negative levels play as 1, and anything above 5 plays as 5.
        return switch (Math.clamp(level, 1, 5)) {
            // Levels 1 and 2 have maxDepth 0, so they never search and take Engine's shallow path.
            // transpositionBits 0 means no table.
            case 1 -> new DifficultyProfile(0, 150, ThreatVision.NONE,
                    false, false, 0, false, 0.40, 200);
            case 2 -> new DifficultyProfile(0, 250, ThreatVision.IMMEDIATE,
                    false, false, 0, false, 0.25, 120);
            case 3 -> new DifficultyProfile(5, 700, ThreatVision.NON_LOSING,
                    false, false, 16, false, 0.06, 40);
            case 4 -> new DifficultyProfile(9, 1600, ThreatVision.NON_LOSING,
                    true, false, 18, false, 0.01, 10);
            // The cell count of a standard board, so the depth covers the whole game there.
            default -> new DifficultyProfile(Geometry.STANDARD.size(), 3000, ThreatVision.NON_LOSING,
                    true, true, 20, true, 0.0, 0);
        };
    }

    /** Whether this level runs a search at all, or plays by pattern matching. */
    public boolean searches() {
        // maxDepth 0 sends findMove to the non-searching path.
        return maxDepth > 0;
    }
}
