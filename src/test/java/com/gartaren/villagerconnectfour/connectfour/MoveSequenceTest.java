/*
 * Checks that MoveSequence writes one character per move, 1 to 9 for columns 0 to 8 and letters
 * from a for columns past that. Parsing must rebuild the same board, and it rejects bad strings.
 */
package com.gartaren.villagerconnectfour.connectfour;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MoveSequenceTest {

    @Test
    void renderAndParseRoundTrip() {
        Board board = new Board();
        // The 0-based columns 3, 3, 4, 2 and 6 render 1-based as "44537".
        for (int col : new int[]{3, 3, 4, 2, 6}) board.play(col);
        String moves = MoveSequence.render(board);
        assertEquals("44537", moves);
        assertEquals(board.key(), MoveSequence.parse(moves).key());
    }

    @Test
    void roundTripsColumnsPastNineOnAWideBoard() {
        // Regression: columns 10-12 (indexes 9-11) did not survive a render and parse.
        Geometry wide = new Geometry(12, 4);
        Board board = new Board(wide);
        for (int col : new int[]{9, 10, 11, 11, 10, 9, 0}) board.play(col);
        String moves = MoveSequence.render(board);
        // Columns 9, 10 and 11 render as a, b and c, and 0 renders as 1.
        assertEquals("abccba1", moves);
        Board parsed = MoveSequence.parse(moves, wide);
        assertEquals(moves, MoveSequence.render(parsed));
        assertArrayEquals(board.history(), parsed.history());
    }

    @Test
    void parseRejectsBadSequences() {
        // Not a column, off the board, after the game ended, into a full column.
        for (String bad : new String[]{"0", "12x", "8", "12121213", "1111111"}) {
            // "12121213" fails because Yellow's four in column 1 ends the game before the 3, and
            // "1111111" puts a seventh disc into a six-high column.
            assertThrows(IllegalArgumentException.class, () -> MoveSequence.parse(bad), bad);
        }
    }
}
