package com.gartaren.villagerconnectfour.connectfour.engine;

import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.Geometry;
import com.gartaren.villagerconnectfour.connectfour.MoveSequence;
import org.junit.jupiter.api.Test;

import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.LongStream;

import static com.gartaren.villagerconnectfour.connectfour.engine.TranspositionTable.*;
import static org.junit.jupiter.api.Assertions.*;

class EngineTest {

    private static final BooleanSupplier GO = () -> false;

    private static int move(Board board, int level) {
        // new Random(1).nextDouble() is 0.73, above level 2's 0.25 blunder chance.
        return Engine.findMove(board, DifficultyProfile.forVillagerLevel(level), new Random(1), GO, null);
    }

    @Test
    void findMoveReturnsALegalColumn() {
        Board board = MoveSequence.parse("4453");
        long key = board.key();
        assertTrue(board.canPlay(move(board, 3)));
        assertEquals(key, board.key());
        assertEquals(-1, move(MoveSequence.parse("1212121"), 3));
    }

    @Test
    void solveExactScoresAWinByItsDiscCount() {
        // 5x4, Yellow on b1 c1: d1 makes an open three, so Yellow wins with disc 7 on a1 or e1.
        Geometry small = new Geometry(5, 4);
        TranspositionTable table = new TranspositionTable(16);
        assertEquals(Engine.MATE - 7, Engine.solveExact(MoveSequence.parse("2233", small), table, GO));
        assertEquals(-(Engine.MATE - 7), Engine.solveExact(MoveSequence.parse("22334", small), table, GO));
        assertEquals(Engine.MATE - 7, Engine.solveExact(MoveSequence.parse("223345", small), table, GO));
    }

    @Test
    void takesItsWinThenBlocksAtLevelsThatSeeThreats() {
        Geometry small = new Geometry(4, 4);
        for (int level = 2; level <= 5; level++) {
            // Both sides have three in a column; Yellow, to move, wins in column 0.
            assertEquals(0, move(MoveSequence.parse("121212", small), level), "win, level " + level);
            // Red has three in column 1 and Yellow no win.
            assertEquals(1, move(MoveSequence.parse("123242", small), level), "block, level " + level);
        }
    }

    @Test
    void levelFiveOpensInTheCentre() {
        assertEquals(3, move(new Board(), 5));
    }

    @Test
    void transpositionTableAnswersOnlyWithinItsBound() {
        TranspositionTable table = new TranspositionTable(8);
        table.store(1, 5, 100, EXACT);
        assertEquals(100, table.probe(1, 3, 200, 300));
        assertEquals(MISS, table.probe(1, 6, -300, 300));
        // Every other key misses, including those sharing the slot.
        assertTrue(LongStream.range(2, 4096).allMatch(k -> table.probe(k, 5, -300, 300) == MISS));
        table.store(1, 5, 100, LOWER);
        assertEquals(100, table.probe(1, 5, 0, 100));
        assertEquals(MISS, table.probe(1, 5, 0, 101));
        table.store(1, 5, 100, UPPER);
        assertEquals(100, table.probe(1, 5, 100, 200));
        assertEquals(MISS, table.probe(1, 5, 99, 200));
    }
}
