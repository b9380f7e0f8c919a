package com.gartaren.villagerconnectfour.connectfour;

import java.util.Arrays;

/**
 * The authoritative connect-four state.
 *
 * <p>A position is held as two bitboards rather than a grid: {@link #position} holds the discs of
 * the <em>side to move</em>, {@link #mask} holds every disc. Playing a column adds one bit and
 * XORs {@code position}, which flips the side to move for free — no colour arrays, no side field
 * to keep in sync. {@link #play(int)} and {@link #unplay()} are therefore exact inverses, which is
 * what lets the search run one instance in place instead of allocating a board per node.
 *
 * <p>The bit math is delegated to {@link Geometry}; this class only sequences it and keeps the
 * move history.
 */
public final class Board {

    /** Yellow, who moves first. */
    public static final int YELLOW = 1;
    /** Red, who moves second. */
    public static final int RED = -1;
    /** An empty cell. */
    public static final int EMPTY = 0;

    /**
     * Fixed for the board's lifetime; copy() reuses it, and the undo arrays are sized from it.
     */
    private final Geometry geometry;

    /** Discs of the side to move. */
    private long position;
    /** Every disc on the board. */
    private long mask;
    /**
     * Half-moves played. It indexes history and the undo arrays, and its parity gives the side to
     * move.
     */
    private int moves;

    /** Columns in move order. */
    private final int[] history;
    /** Piece sets before each move, so {@link #unplay()} restores them exactly. */
    private final long[] undoPosition;
    private final long[] undoMask;

    /** A board on {@link Geometry#STANDARD}. */
    public Board() {
        this(Geometry.STANDARD);
    }

    public Board(Geometry geometry) {
        this.geometry = geometry;
        // One slot per playable cell: a game never has more moves than size(), so play() never
        // overruns these arrays.
        this.history = new int[geometry.size()];
        this.undoPosition = new long[geometry.size()];
        this.undoMask = new long[geometry.size()];
    }

    /** An empty board, Yellow to move, on {@link Geometry#STANDARD}. */
    public static Board startpos() {
        return new Board(Geometry.STANDARD);
    }

    public Geometry geometry() {
        return geometry;
    }

    // ---- position -------------------------------------------------------------------------

    /** {@link #YELLOW} moves on even half-moves, {@link #RED} on odd ones. */
    public int sideToMove() {
        return (moves & 1) == 0 ? YELLOW : RED;
    }

    public int moves() {
        return moves;
    }

    /** Columns played so far, in order. */
    public int[] history() {
        // A copy trimmed to the moves played. Slots past moves still hold taken-back columns and
        // must not be returned.
        return Arrays.copyOf(history, moves);
    }

    /** Whether {@code col} can take another disc. */
    public boolean canPlay(int col) {
        // topMask is the highest playable row, so the column is full exactly when that bit is set.
        // The range check comes first because topMask(col) indexes an array.
        return col >= 0 && col < geometry.width() && (mask & geometry.topMask(col)) == 0;
    }

    /**
     * Every playable column, left to right. Empty once the game is over — nothing is legal after
     * WIN_YELLOW, WIN_RED or DRAW_FULL.
     */
    public int[] legalMoves() {
        if (status() != GameStatus.ONGOING) return new int[0];
        int[] out = new int[geometry.width()];
        int n = 0;
        for (int col = 0; col < geometry.width(); col++) {
            if (canPlay(col)) out[n++] = col;
        }
        return Arrays.copyOf(out, n);
    }

    /** The row a disc in {@code col} would land on, bottom-up. -1 if the column is full or out of range. */
    public int landingRow(int col) {
        if (!canPlay(col)) return -1;
        for (int row = 0; row < geometry.height(); row++) {
            // The first empty cell from the bottom. canPlay above guarantees there is one below
            // the sentinel.
            if ((mask & (1L << geometry.bitOf(col, row))) == 0) return row;
        }
        return -1;
    }

    /** The disc at ({@code col}, {@code row}): {@link #YELLOW}, {@link #RED}, or {@link #EMPTY}. */
    public int discAt(int col, int row) {
        long bit = 1L << geometry.bitOf(col, row);
        if ((mask & bit) == 0) return EMPTY;
        boolean mine = (position & bit) != 0;
        // position holds the mover's discs, so ownership is read relative to the side to move and
        // then turned into a fixed colour.
        return mine ? sideToMove() : -sideToMove();
    }

    /** True when the side to move completes four by dropping into {@code col}. */
    public boolean isWinningMove(int col) {
        if (!canPlay(col)) return false;
        // (mask + bottomMask) & columnMask leaves only the landing cell: a column reading 0b0111
        // plus 1 gives 0b1000. OR-ing that into position tests the mover's discs with the new disc
        // added.
        return geometry.isWin(position | ((mask + geometry.bottomMask(col)) & geometry.columnMask(col)));
    }

    /** The game's state, including whether the side that just moved made four. */
    public GameStatus status() {
        if (geometry.isWin(position ^ mask)) {
            // position ^ mask is the side that just moved, and it is the one on four.
            return sideToMove() == YELLOW ? GameStatus.WIN_RED : GameStatus.WIN_YELLOW;
        }
        // Checked after the win test, so a four made with the last empty cell reports a win, not a
        // draw.
        return moves == geometry.size() ? GameStatus.DRAW_FULL : GameStatus.ONGOING;
    }

    /** The four [col, row] cells of the winning line, or null. Resolves which four — costs a scan. */
    public int[][] winningLine() {
        // Scans the side that just moved, the only side status() can find on four.
        int[] bits = geometry.winningLine(position ^ mask);
        if (bits == null) return null;
        int[][] cells = new int[bits.length][];
        for (int i = 0; i < bits.length; i++) {
            cells[i] = new int[]{geometry.colOf(bits[i]), geometry.rowOf(bits[i])};
        }
        return cells;
    }

    // ---- mutation -------------------------------------------------------------------------

    /** Drops a disc for the side to move in {@code col}. Throws if the move is illegal. */
    public void play(int col) {
        // Both checks run before anything is written, so a rejected move leaves the board
        // untouched.
        if (!canPlay(col)) throw new IllegalArgumentException("column " + col + " is not playable");
        if (status() != GameStatus.ONGOING) throw new IllegalStateException("the game is already over");
        // Stash the pre-move sets. Snapshotting instead of inverting the steps keeps unplay()
        // ignorant of how play() changed them, so the two can never drift apart.
        undoPosition[moves] = position;
        undoMask[moves] = mask;
        history[moves] = col;
        // Order matters: flipping before the disc is added turns position into the opponent's
        // discs. The new disc goes into mask only, so it lands in the mover's set, position ^
        // mask.
        position ^= mask;
        // mask + bottomMask(col) carries into the first empty cell of col, and OR-ing restores the
        // discs the carry cleared. For example 0b0011 + 1 = 0b0100, then OR gives 0b0111.
        mask |= mask + geometry.bottomMask(col);
        moves++;
    }

    /** Takes the last move back, restoring the previous sets exactly. Throws on an empty board. */
    public void unplay() {
        if (moves == 0) throw new IllegalStateException("no move to take back");
        // Decrement first: play() stored the pre-move sets at the index moves had before it was
        // incremented.
        moves--;
        position = undoPosition[moves];
        mask = undoMask[moves];
    }

    /** An independent copy. */
    public Board copy() {
        // The new board gets fresh arrays. Only the first moves entries are copied, because play()
        // rewrites later slots before they are read.
        Board copy = new Board(geometry);
        copy.position = position;
        copy.mask = mask;
        copy.moves = moves;
        System.arraycopy(history, 0, copy.history, 0, moves);
        System.arraycopy(undoPosition, 0, copy.undoPosition, 0, moves);
        System.arraycopy(undoMask, 0, copy.undoMask, 0, moves);
        return copy;
    }

    // ---- keys -----------------------------------------------------------------------------

    /** A key for the position: the discs of the side to move plus every disc. */
    public long key() {
        // Unique per position. In a column with k discs, mask is 2^k-1 and position is a subset of
        // it, so the sum falls in 2^k-1..2^(k+1)-2. No other disc count reaches that range, and it
        // never carries into the next column. The empty board keys to 0.
        return position + mask;
    }

    /** Discs of the side to move. */
    public long position() {
        return position;
    }

    /** Discs of the side NOT to move. */
    public long opponent() {
        return position ^ mask;
    }

    public long mask() {
        return mask;
    }

    // ---- search helpers -------------------------------------------------------------------

    /** Bits where a disc can land: one above the top disc of each playable column. */
    public long possibleMoves() {
        // Adding one bottom bit per column carries into each column's first empty cell. A full
        // column carries into its sentinel bit, which board() masks off.
        return (mask + geometry.bottom()) & geometry.board();
    }

    /** Empty cells that would complete four for the side to move. */
    public long winningSpots() {
        return geometry.winningSpots(position, mask);
    }

    /** Empty cells that would complete four for the side not to move. */
    public long opponentWinningSpots() {
        return geometry.winningSpots(position ^ mask, mask);
    }

    /**
     * Moves that do not hand the opponent an immediate win.
     *
     * <p>If the opponent has a playable winning spot, only that column is allowed; with two such
     * spots the position is lost and the result is empty.
     */
    public long nonLosingMoves() {
        long possible = possibleMoves();
        long opponentWins = opponentWinningSpots();
        // Cells where the opponent wins next move and a disc can land now: these must be taken.
        long forced = possible & opponentWins;
        if (forced != 0) {
            if ((forced & (forced - 1)) != 0) return 0; // two threats at once cannot both be blocked
            // A single threat must be blocked, so the choice narrows to that cell. The filter
            // below still applies to it.
            possible = forced;
        }
        // Playing directly beneath an opponent's winning spot lets the opponent play it next.
        return possible & ~(opponentWins >>> 1);
    }

    /**
     * @param moveBit a {@link #possibleMoves()} bit
     * @return the column it lands in
     */
    public int columnOf(long moveBit) {
        // Only the lowest set bit is read, so a mask holding several moves yields the leftmost
        // column among them.
        return geometry.colOf(Long.numberOfTrailingZeros(moveBit));
    }
}
