package com.gartaren.villagerconnectfour.connectfour;

/**
 * How a game stands after its most recent move.
 *
 * <p>A game ends by a line of four or by the board filling: a full board with no four in a row is
 * a draw. {@link #isOver()} is the only predicate callers should need.
 */
public enum GameStatus {
    /** Play continues. */
    ONGOING,
    /** Yellow made four. */
    WIN_YELLOW,
    /** Red made four. */
    WIN_RED,
    /** The board is full and neither side has four. */
    DRAW_FULL;

    /**
     * @return true for the three ending states
     */
    public boolean isOver() {
        // Every status but ONGOING is terminal. Once this is true, Board.legalMoves returns
        // nothing and Board.play throws.
        return this != ONGOING;
    }
}
