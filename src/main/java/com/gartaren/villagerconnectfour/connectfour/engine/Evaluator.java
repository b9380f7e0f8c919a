package com.gartaren.villagerconnectfour.connectfour.engine;

import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.Geometry;

/**
 * Scores a position statically, from Yellow's point of view.
 *
 * <p>Everything here is read off the bitboards, so an evaluation is a handful of mask ANDs and
 * population counts — cheap enough to call at every horizon node of a search.
 *
 * <p>The score is centre control plus threats: empty cells that would complete four.
 */
final class Evaluator {

    /** Weight per disc per unit of column centrality. */
    private static final int CENTRE_COLUMN = 6;

    /** A threat on a row of the owner's parity. */
    private static final int THREAT_RIGHT_PARITY = 40;
    /** A threat on a row of the other side's parity. */
    private static final int THREAT_WRONG_PARITY = 4;
    /** Any threat, when parity is ignored. */
    private static final int THREAT_FLAT = 18;
    /** Extra for a threat that can be played right now. */
    private static final int THREAT_IMMEDIATE_BONUS = 12;

    private Evaluator() {
    }

    /** @return positive is good for Yellow */
    static int evaluate(Board board, DifficultyProfile profile) {
        // position holds the mover's discs, so which set is Yellow's depends on whose turn it is.
        long yellow = board.sideToMove() == Board.YELLOW ? board.position() : board.opponent();
        // Every disc that is not Yellow's.
        long red = yellow ^ board.mask();

        int score = centre(board.geometry(), yellow) - centre(board.geometry(), red);
        score += threats(board, yellow, Board.YELLOW, profile);
        score -= threats(board, red, Board.RED, profile);
        return score;
    }

    /** Discs weighted by how close their column is to the middle. */
    private static int centre(Geometry geometry, long discs) {
        int score = 0;
        int middle = geometry.width() / 2;
        for (int col = 0; col < geometry.width(); col++) {
            // Width 7: edge columns weigh 1 and the centre 4, so a centre disc is worth 24 and an
            // edge disc 6.
            int weight = middle + 1 - Math.abs(col - middle);
            score += CENTRE_COLUMN * weight * Long.bitCount(discs & geometry.columnMask(col));
        }
        return score;
    }

    /**
     * Counts {@code owner}'s threats. A parity-aware level scores each by whether its row suits
     * the owner; otherwise every threat scores the same. Playable threats score extra.
     */
    private static int threats(Board board, long discs, int owner, DifficultyProfile profile) {
        Geometry geometry = board.geometry();
        // Only empty cells count. Occupied covers both colours, so a filled spot is no threat.
        long spots = geometry.winningSpots(discs, board.mask());
        long playable = board.possibleMoves();
        int score = 0;
        // Visits each spot once by clearing the lowest set bit.
        for (long rest = spots; rest != 0; rest &= rest - 1) {
            int bit = Long.numberOfTrailingZeros(rest);
            int row = geometry.rowOf(bit);
            if (profile.parityAware()) {
                // Yellow is favoured on even-indexed rows, red on odd ones.
                boolean rowFallsToYellow = (row & 1) == 0;
                // True when the row favours the owner: even rows for Yellow, odd rows for Red.
                boolean rightParity = rowFallsToYellow == (owner == Board.YELLOW);
                score += rightParity ? THREAT_RIGHT_PARITY : THREAT_WRONG_PARITY;
            } else {
                score += THREAT_FLAT;
            }
            // A spot that is also a landing cell is playable now; a right-parity threat there
            // scores 40 + 12 = 52.
            if ((playable & (1L << bit)) != 0) {
                score += THREAT_IMMEDIATE_BONUS;
            }
        }
        return score;
    }
}
