package com.gartaren.villagerconnectfour.connectfour;

/**
 * The shape of a connect-four board and everything the bitboard layout needs to be true of it.
 *
 * <p>Instances are width x height, at least 4x4, with width * (height + 1) bits fitting in a long.
 * Columns are bottom-up. Bit {@code col * (height+1) + row} is that cell. The extra row at the top
 * is a sentinel that is never played, so gravity and the win test stay plain shifts and no column
 * can spill into its neighbour. Instances are immutable.
 */
public final class Geometry {

    /** Four in a row, in the same direction, is a win. */
    public static final int CONNECT = 4;

    /**
     * 7 wide, 6 high: 42 playable cells held in 49 bits.
     */
    public static final Geometry STANDARD = new Geometry(7, 6);

    private final int width;
    private final int height;
    /** height + 1: cell (col,row) lives at bit col * h1 + row. */
    private final int h1;
    /** Playable cells, excluding the sentinel row. */
    private final int size;
    private final long board;
    private final long bottom;
    private final long[] bottomMask;
    private final long[] topMask;
    private final long[] columnMask;
    /** (1, h1, h1-1, h1+1): vertical, horizontal, and both diagonals. */
    private final int[] strides;

    public Geometry(int width, int height) {
        // Below CONNECT in either direction, vertical or horizontal fours could never occur.
        if (width < CONNECT || height < CONNECT) {
            throw new IllegalArgumentException(
                    "board must be at least " + CONNECT + "x" + CONNECT + ", got " + width + "x" + height);
        }
        // The sentinel row costs one bit per column and those bits are counted too.
        if (width * (height + 1L) > 64) {
            throw new IllegalArgumentException("board needs " + width * (height + 1L)
                    + " bits, which does not fit in a long: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.h1 = height + 1;
        this.size = width * height;
        // Shifting by h1 moves to the same row of the next column; h1-1 and h1+1 also move one row
        // down or up. The never-set sentinel bit between columns breaks any run that would wrap.
        this.strides = new int[]{1, h1, h1 - 1, h1 + 1};
        this.bottomMask = new long[width];
        this.topMask = new long[width];
        this.columnMask = new long[width];
        long bottomAll = 0;
        for (int col = 0; col < width; col++) {
            bottomMask[col] = 1L << (col * h1);
            // The highest playable row. When this bit is set the column is full.
            topMask[col] = 1L << (col * h1 + height - 1);
            // height consecutive bits, sentinel excluded; for height 6 this is 0b111111 shifted
            // into the column.
            columnMask[col] = ((1L << height) - 1) << (col * h1);
            bottomAll |= bottomMask[col];
        }
        this.bottom = bottomAll;
        // The multiply cannot carry between columns, because each copy of the height-bit run stays
        // a sentinel bit below the next column's bottom.
        this.board = bottomAll * ((1L << height) - 1); // one full column replicated across every column
    }

    /**
     * Parses a size such as {@code "7x6"}.
     *
     * @throws IllegalArgumentException if it is not a shape this class accepts
     */
    public static Geometry parse(String text) {
        // Lowercasing lets "7X6" parse, and trimming allows spaces around the whole and each side.
        // An empty or non-numeric part fails in parseInt and is rethrown below as
        // IllegalArgumentException.
        String[] parts = text.trim().toLowerCase().split("x");
        if (parts.length != 2) {
            throw new IllegalArgumentException("not a board size: " + text);
        }
        try {
            return new Geometry(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a board size: " + text, e);
        }
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int size() {
        return size;
    }

    /** height + 1 — the bit index stride between columns. */
    int h1() {
        return h1;
    }

    long board() {
        return board;
    }

    long bottom() {
        return bottom;
    }

    long bottomMask(int col) {
        return bottomMask[col];
    }

    long topMask(int col) {
        return topMask[col];
    }

    public long columnMask(int col) {
        return columnMask[col];
    }

    int[] strides() {
        return strides;
    }

    /**
     * @param bit a {@link #board()} bit
     * @return the column that bit is in
     */
    public int colOf(int bit) {
        // Meant for bits below width * h1. A sentinel bit maps to row == height.
        return bit / h1;
    }

    /**
     * @param bit a {@link #board()} bit
     * @return the row that bit is at, bottom-up
     */
    public int rowOf(int bit) {
        return bit % h1;
    }

    /**
     * Assumes col and row are on the board; callers use the result as a shift count.
     */
    int bitOf(int col, int row) {
        return col * h1 + row;
    }

    /**
     * Whether {@code discs} contains {@link #CONNECT} in a row in any of the four directions.
     *
     * <p>{@code discs} MUST be one colour's pieces. Mixed colours can report a win that no single
     * side owns, since four of two different colours can line up.
     */
    public boolean isWin(long discs) {
        // Example at stride 1: discs on rows 0-3 give pairs at bits 0, 1 and 2, and pairs & (pairs
        // >>> 2) keeps bit 0.
        for (int stride : strides) {
            long pairs = discs & (discs >>> stride);           // two adjacent
            if ((pairs & (pairs >>> (2 * stride))) != 0) {     // and two more beyond them
                return true;
            }
        }
        return false;
    }

    /**
     * The bits of the first line of {@link Geometry#CONNECT} found in {@code discs}, lowest bit
     * first, or null.
     */
    public int[] winningLine(long discs) {
        for (int stride : strides) {
            long pairs = discs & (discs >>> stride);
            long quads = pairs & (pairs >>> (2 * stride));
            if (quads != 0) {
                // The lowest quad bit is the line's starting end; the other three follow at stride
                // intervals.
                int base = Long.numberOfTrailingZeros(quads);
                return new int[]{base, base + stride, base + 2 * stride, base + 3 * stride};
            }
        }
        return null;
    }

    /**
     * Empty cells where {@code discs} would complete four in a row.
     *
     * <p>{@code occupied} is every piece on the board, since a spot filled by either colour is no
     * threat.
     */
    public long winningSpots(long discs, long occupied) {
        long spots = 0;
        for (int stride : strides) {
            // For each direction a spot b is caught in all four positions of a line: three discs
            // on one side (b∓s, b∓2s, b∓3s), or two on one side and one on the other.
            long pair = (discs << stride) & (discs << (2 * stride));
            spots |= pair & (discs << (3 * stride));
            spots |= pair & (discs >>> stride);
            pair = (discs >>> stride) & (discs >>> (2 * stride));
            spots |= pair & (discs << stride);
            spots |= pair & (discs >>> (3 * stride));
        }
        // board ^ occupied keeps only empty playable cells, which drops shift results that landed
        // on discs, on sentinel bits or past the last column. occupied must lie within board.
        return spots & (board ^ occupied);
    }

    /** Reflects a bitboard left-to-right. */
    public long mirror(long discs) {
        long out = 0;
        // One whole column including its sentinel bit, so sentinel bits move with their column.
        long single = (1L << h1) - 1;
        for (int col = 0; col < width; col++) {
            long column = (discs >>> (col * h1)) & single;
            out |= column << ((width - 1 - col) * h1);
        }
        return out;
    }

    @Override
    public boolean equals(Object other) {
        // Equality by shape alone, consistent with hashCode. Engine compares against STANDARD this
        // way.
        return other instanceof Geometry g && g.width == width && g.height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height; // parse() reverses this, so what prints is what it accepts
    }
}
