package com.gartaren.villagerconnectfour.connectfour;

/**
 * The move history, as a string: one column character per move, in the order they were played,
 * from the empty board.
 *
 * <p>Columns are the characters 1-9 and then a-c, column 0 being {@code '1'} and column 9
 * {@code 'a'}, enough for the widest board (12 columns).
 */
public final class MoveSequence {

    /** The start of every game. */
    public static final String START = "";

    /** The column characters in order: column {@code i} is {@code COLUMNS.charAt(i)}. */
    private static final String COLUMNS = "123456789abc";

    private MoveSequence() {
    }

    /**
     * The moves played on {@code board}.
     *
     * @return one column character per move
     */
    public static String render(Board board) {
        StringBuilder out = new StringBuilder();
        for (int col : board.history()) {
            // Column 0 becomes '1', and parse looks it up in COLUMNS to undo it.
            out.append(COLUMNS.charAt(col));
        }
        return out.toString();
    }

    /**
     * Plays {@code moves} out onto a fresh board on {@code geometry}.
     *
     * @param moves column characters
     * @param geometry the shape of the board being rebuilt
     * @return the board reached
     * @throws IllegalArgumentException on a character that is not a column of that board, a move
     *         after the game ended, or a column played when it is already full
     */
    public static Board parse(String moves, Geometry geometry) {
        Board board = new Board(geometry);
        // A null string reads as no moves, the same as START.
        if (moves == null) return board;
        for (int i = 0; i < moves.length(); i++) {
            char c = moves.charAt(i);
            // The character check runs before the width check, so '0' and other characters are
            // reported as non-columns.
            int col = COLUMNS.indexOf(c);
            if (col < 0) {
                throw new IllegalArgumentException("not a column at index " + i + ": '" + c + "'");
            }
            if (col >= geometry.width()) {
                throw new IllegalArgumentException("column " + c + " is off a " + geometry + " board");
            }
            // This runs before canPlay, so a move after a win is reported as such even if its
            // column is also full. Together these checks mean play() below never throws.
            if (board.status().isOver()) {
                throw new IllegalArgumentException("move at index " + i + " comes after the game ended");
            }
            if (!board.canPlay(col)) {
                throw new IllegalArgumentException("column " + c + " is already full at index " + i);
            }
            board.play(col);
        }
        return board;
    }

    /**
     * Plays {@code moves} out onto a fresh board of the {@code STANDARD} shape.
     *
     * @param moves column characters
     * @return the board reached
     * @throws IllegalArgumentException as {@link #parse(String, Geometry)}
     */
    public static Board parse(String moves) {
        return parse(moves, Geometry.STANDARD);
    }

    /** Whether {@code moves} plays out cleanly on {@code geometry}. */
    public static boolean isValid(String moves, Geometry geometry) {
        try {
            // Any IllegalArgumentException counts as invalid; the board built here is discarded.
            parse(moves, geometry);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The character that names a column in a history string. */
    public static String column(int col) {
        // The same character render writes for that column.
        return String.valueOf(COLUMNS.charAt(col));
    }
}
