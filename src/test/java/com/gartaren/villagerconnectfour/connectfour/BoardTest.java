/*
 * Exercises Board on its own and through MoveSequence.parse, whose strings give one 1-based column
 * per move. The tests cover play and unplay, wins in every direction with their winning line as
 * {column, row} pairs, full-board draws, and the exceptions for illegal plays.
 */
package com.gartaren.villagerconnectfour.connectfour;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BoardTest {

    @Test
    void playsAGameToAWin() {
        Board board = new Board();
        // These columns are 0-based and Yellow moves first. Red gets row 0 of columns 0, 1 and 2
        // and completes the row with column 3, while Yellow has only three in row 1.
        for (int col : new int[]{6, 0, 0, 1, 1, 2, 2}) board.play(col);
        assertEquals(GameStatus.ONGOING, board.status());
        board.play(3);
        assertEquals(GameStatus.WIN_RED, board.status());
        // A won board offers no legal moves.
        assertEquals(0, board.legalMoves().length);
    }

    @Test
    void findsAFourInEachDirection() {
        // In "1122334", Yellow's odd moves fill row 0 of columns 0 to 3, giving {0,0} through
        // {3,0}.
        assertFour("1212121", new int[][]{{0, 0}, {0, 1}, {0, 2}, {0, 3}});
        assertFour("1122334", new int[][]{{0, 0}, {1, 0}, {2, 0}, {3, 0}});
        assertFour("12233434474", new int[][]{{0, 0}, {1, 1}, {2, 2}, {3, 3}});
        assertFour("76655454414", new int[][]{{3, 3}, {4, 2}, {5, 1}, {6, 0}});
    }

    private static void assertFour(String moves, int[][] line) {
        Board board = MoveSequence.parse(moves);
        assertEquals(GameStatus.WIN_YELLOW, board.status(), moves);
        assertArrayEquals(line, board.winningLine(), moves);
    }

    @Test
    void fullBoardIsADrawOnlyWithoutAFour() {
        Geometry small = new Geometry(4, 4);
        // Rows bottom-up YRYR, YRYR, RYRY, RYRY: every row, column and diagonal is mixed.
        Board draw = MoveSequence.parse("1234123421432143", small);
        assertEquals(GameStatus.DRAW_FULL, draw.status());
        // A draw reports no winning line.
        assertNull(draw.winningLine());
        // Here the last cell completes Red's diagonal: a win, not a draw.
        assertEquals(GameStatus.WIN_RED, MoveSequence.parse("2132431224141334", small).status());
    }

    @Test
    void unplayRestoresThePosition() {
        Board board = MoveSequence.parse("121212");
        long key = board.key();
        int[] history = board.history();
        board.play(0);
        board.unplay();
        assertEquals(key, board.key());
        assertArrayEquals(history, board.history());
        // After six moves it is Yellow's turn again, which is why unplaying the seventh must
        // restore Yellow as the side to move.
        assertEquals(Board.YELLOW, board.sideToMove());
        assertEquals(GameStatus.ONGOING, board.status());
    }

    @Test
    void rejectsIllegalPlays() {
        Board full = MoveSequence.parse("111111");
        long key = full.key();
        assertThrows(IllegalArgumentException.class, () -> full.play(0));
        assertThrows(IllegalArgumentException.class, () -> full.play(-1));
        assertThrows(IllegalArgumentException.class, () -> full.play(7));
        assertEquals(key, full.key());
        Board won = MoveSequence.parse("1212121");
        // Playing on a finished game is a state error, not an argument error, as is unplaying an
        // empty board.
        assertThrows(IllegalStateException.class, () -> won.play(3));
        assertThrows(IllegalStateException.class, () -> new Board().unplay());
    }
}
