package com.gartaren.villagerconnectfour.connectfour.engine;

import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.GameStatus;
import com.gartaren.villagerconnectfour.connectfour.Geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Searches a {@link Board} and names a column.
 *
 * <p>Stateless: every {@link #findMove} builds its own search over {@link Board#copy()}. The only
 * shared object it can receive is the {@link TranspositionTable} used by the exact solver.
 *
 * <p>The score convention is everywhere this is called: positive is good for the side to move,
 * and {@link #MATE} is a win delivered {@code MATE - plies} from now, so the fastest win scores
 * highest and the slowest loss scores least negative. Negamax needs no patch for that to be
 * internally consistent.
 */
public final class Engine {

    /** A decided result, above any evaluation. */
    public static final int MATE = 10_000;
    /**
     * Above any MATE score, so the full window (-INF, INF) never cuts off a real result.
     */
    private static final int INF = 10_500;

    /** How far below the best score a "blunder" roll may pick. */
    private static final int BLUNDER_WINDOW = 60;

    /** The profile {@link #solveExact} searches with: full depth and a long deadline. */
    private static final DifficultyProfile SOLVER = new DifficultyProfile(
            Geometry.STANDARD.size(), 600_000, DifficultyProfile.ThreatVision.NON_LOSING,
            true, true, 20, false, 0, 0);

    private Engine() {
    }

    /**
     * Names a column for the side to move.
     *
     * @param board the position; this call plays moves on its own copy and leaves it unchanged
     * @param profile what the level is allowed to know and how far it may see
     * @param random the source for the level's random choices
     * @param stop an external cancellation check, read often (e.g. thread interruption)
     * @param shared a {@link TranspositionTable} for {@link DifficultyProfile#exactSolve()} levels,
     *        or null to search them without one
     * @return a column index, or -1 when no move is legal
     */
    public static int findMove(Board board, DifficultyProfile profile, Random random,
                               BooleanSupplier stop, TranspositionTable shared) {
        int[] legal = board.legalMoves();
        if (legal.length == 0) return -1;
        // This returns before any blunder or noise roll, so no level spends time or randomness on
        // a forced move.
        if (legal.length == 1) return legal[0]; // a forced move costs no search at any level

        // Only on an empty standard board, where width / 2 is column 3 of 0-6.
        if (profile.openingBook() && board.moves() == 0
                && board.geometry().equals(Geometry.STANDARD)) {
            // Open in the centre column without searching.
            return Geometry.STANDARD.width() / 2;
        }
        if (!profile.searches()) {
            return shallowMove(board, profile, random, legal);
        }

        // Exact solvers use the caller's table, which persists between calls and may be null.
        // Other levels get a fresh table per call, or none when transpositionBits is 0.
        TranspositionTable table = profile.exactSolve() ? shared
                : profile.transpositionBits() > 0
                ? new TranspositionTable(profile.transpositionBits()) : null;
        Board work = board.copy();
        // The millisecond budget becomes an absolute nanoTime deadline: 700 ms adds 700_000_000
        // ns.
        Search search = new Search(work, profile, table,
                System.nanoTime() + profile.timeBudgetMs() * 1_000_000L, stop);

        // scores changes only when a depth completes; iteration is scratch for the depth in
        // progress, so an aborted depth never leaks partial results.
        int[] scores = new int[legal.length];
        int[] iteration = new int[legal.length];
        boolean completedAny = false;
        // A line cannot outlive the empty cells, so deeper than them is exact rather than estimated.
        int remaining = board.geometry().size() - board.moves();
        // Exact solvers ignore maxDepth and search to the end of the board.
        int ceiling = profile.exactSolve() ? remaining : Math.min(profile.maxDepth(), remaining);
        for (int depth = 1; depth <= ceiling; depth++) {
            if (!search.searchRoot(legal, iteration, depth)) break; // was aborted
            System.arraycopy(iteration, 0, scores, 0, scores.length);
            completedAny = true;
            if (isProven(scores)) break; // everything is decided; deeper agrees exactly
        }
        if (!completedAny) {
            // Not even depth 1 finished — the budget bought nothing, play something legal.
            return legal[random.nextInt(legal.length)];
        }
        return pick(legal, scores, profile, random);
    }

    /**
     * Solves {@code board} to the end.
     *
     * @param table shared across calls, so common subtrees are searched once
     */
    public static int solveExact(Board board, TranspositionTable table, BooleanSupplier stop) {
        Board work = board.copy();
        Search search = new Search(work, SOLVER, table, System.nanoTime() + 600_000_000_000L, stop);
        return search.negamax(work.geometry().size(), -INF, INF);
    }

    /** Whether the best root score is a decided win or loss. */
    private static boolean isProven(int[] scores) {
        int best = Integer.MIN_VALUE;
        for (int score : scores) best = Math.max(best, score);
        // Scores within 100 of MATE count as decided, which relies on static evaluations staying
        // below 9,900.
        return Math.abs(best) > MATE - 100;
    }

    /**
     * The naive path for levels that do not search.
     *
     * <p>A level with any threat vision takes its own four and blocks the opponent's, unless its
     * blunder roll fails. {@link DifficultyProfile.ThreatVision#NONE} does not look, and picks a
     * centre-leaning random column.
     */
    private static int shallowMove(Board board, DifficultyProfile profile, Random random, int[] legal) {
        // One blunder roll per move switches off the win check and the block check together.
        boolean awake = profile.threatVision() != DifficultyProfile.ThreatVision.NONE
                && random.nextDouble() >= profile.blunderChance();
        if (awake) {
            for (int col : legal) {
                if (board.isWinningMove(col)) return col;
            }
            long mustBlock = board.opponentWinningSpots() & board.possibleMoves();
            // With two blocking cells, columnOf returns the leftmost.
            if (mustBlock != 0) return board.columnOf(mustBlock);
        }
        // Otherwise a random column, leaning toward the middle.
        return centreWeightedRandom(board.geometry(), legal, random);
    }

    private static int centreWeightedRandom(Geometry geometry, int[] legal, Random random) {
        int middle = geometry.width() / 2;
        int[] weights = new int[legal.length];
        int total = 0;
        for (int i = 0; i < legal.length; i++) {
            // Width 7, middle 3: columns 0-6 weigh 1,2,3,4,3,2,1. With all columns legal, the
            // centre comes up 4 times in 16.
            weights[i] = Math.max(1, middle + 1 - Math.abs(legal[i] - middle));
            total += weights[i];
        }
        // roll is below total, so the loop always returns before the final line.
        int roll = random.nextInt(total);
        for (int i = 0; i < legal.length; i++) {
            roll -= weights[i];
            if (roll < 0) return legal[i];
        }
        return legal[legal.length - 1];
    }

    /**
     * Turns per-move scores into a column.
     *
     * <p>A blunder roll picks from the moves within {@link #BLUNDER_WINDOW} of the best, so a
     * mistake is believable rather than a throw-away of the game. The noise term groups near-equal
     * scores, which a depth-limited search cannot order honestly anyway.
     */
    private static int pick(int[] legal, int[] scores, DifficultyProfile profile, Random random) {
        int best = scores[0];
        for (int score : scores) best = Math.max(best, score);

        if (profile.blunderChance() > 0 && random.nextDouble() < profile.blunderChance()) {
            List<Integer> slips = new ArrayList<>();
            for (int i = 0; i < legal.length; i++) {
                // The best move always falls inside the window, so slips is never empty.
                if (scores[i] >= best - BLUNDER_WINDOW) slips.add(legal[i]);
            }
            return slips.get(random.nextInt(slips.size()));
        }

        int noise = profile.evalNoise();
        int bestColumn = legal[0];
        int bestNoisy = Integer.MIN_VALUE;
        for (int i = 0; i < legal.length; i++) {
            // Uniform noise in [-noise, noise]; noise 40 draws from 81 values.
            int noisy = scores[i] + (noise > 0 ? random.nextInt(2 * noise + 1) - noise : 0);
            // Strictly greater, so ties keep the earlier legal column.
            if (noisy > bestNoisy) {
                bestNoisy = noisy;
                bestColumn = legal[i];
            }
        }
        return bestColumn;
    }

    /** One iterative-deepening search. Owns the board copy it restores between root moves. */
    private static final class Search {
        private final Board board;
        private final Geometry geometry;
        private final DifficultyProfile profile;
        private final TranspositionTable table;
        private final long deadlineNanos;
        private final BooleanSupplier stop;
        private int nodes;
        private boolean aborted;

        Search(Board board, DifficultyProfile profile, TranspositionTable table,
               long deadlineNanos, BooleanSupplier stop) {
            this.board = board;
            this.geometry = board.geometry();
            this.profile = profile;
            this.table = table;
            this.deadlineNanos = deadlineNanos;
            this.stop = stop;
        }

        /**
         * Scores every root column at {@code depth}. Returns false if the deadline or the stop
         * check cut it off, in which case {@code scores} may be partly written and must not be
         * trusted.
         */
        boolean searchRoot(int[] legal, int[] scores, int depth) {
            // Full window at every root column, so each gets its own score rather than a bound.
            for (int i = 0; i < legal.length; i++) {
                // unplay runs before the abort check, so the shared board is always restored.
                board.play(legal[i]);
                int score = -negamax(depth - 1, -INF, INF);
                board.unplay();
                if (aborted) return false; // an aborted score is not kept
                scores[i] = score;
            }
            return true;
        }

        /**
         * Negamax over the move-ordered children, with the win-now and must-block shortcuts applied
         * at every node.
         *
         * @param depth plies left to search
         * @param alpha best score already secured for the side to move
         * @param beta best score the opponent already secured
         * @return positive-is-good for the side to move, on the convention of {@link #MATE}
         */
        private int negamax(int depth, int alpha, int beta) {
            // On abort, 0 travels up the stack. Every caller checks aborted before using it.
            if (outOfTime()) return 0;

            int discs = board.moves();
            GameStatus status = board.status();
            if (status.isOver()) {
                // The opponent just made four, so this is a loss; more discs make it less
                // negative. At 7 discs the score is -(10000 - 7) = -9993.
                return status == GameStatus.DRAW_FULL ? 0 : -(MATE - discs);
            }

            long playable = board.possibleMoves();
            // The side to move can win with its next disc.
            if ((board.winningSpots() & playable) != 0) {
                // Tested before the depth check, so even a horizon node sees a one-move win.
                return MATE - (discs + 1);
            }

            long candidates;
            if (profile.threatVision() == DifficultyProfile.ThreatVision.NON_LOSING) {
                // Only NON_LOSING levels prune here. The others search every playable column.
                candidates = board.nonLosingMoves();
                if (candidates == 0) {
                    // Every move hands over a four we cannot answer: lost on the opponent's next move.
                    return -(MATE - (discs + 2));
                }
            } else {
                candidates = playable;
            }

            // The horizon is reached only after the shortcuts, so the static evaluation never
            // scores a position where a move wins on the spot.
            if (depth <= 0) return staticEval();

            // Kept so the stored bound can be classified after alpha has moved.
            int alphaOriginal = alpha;
            // Mate scores depend on the disc count, which the key fixes, so cached mate distances
            // stay correct across transpositions.
            long key = board.key();
            if (table != null) {
                int hit = table.probe(key, depth, alpha, beta);
                if (hit != TranspositionTable.MISS) return hit;
            }

            int best = -INF;
            for (int col : order(candidates)) {
                board.play(col);
                int score = -negamax(depth - 1, -beta, -alpha);
                board.unplay();
                if (aborted) return 0; // never cache a partial count
                if (score > best) best = score;
                if (best > alpha) alpha = best;
                if (alpha >= beta) break; // cutoff
            }

            if (table != null && !aborted) {
                byte flag = best <= alphaOriginal ? TranspositionTable.UPPER
                        : best >= beta ? TranspositionTable.LOWER : TranspositionTable.EXACT;
                table.store(key, depth, best, flag);
            }
            return best;
        }

        private int staticEval() {
            nodes++;
            // Evaluator scores for Yellow; multiplying by sideToMove (+1 or -1) converts that to
            // the negamax side-to-move view.
            return Evaluator.evaluate(board, profile) * board.sideToMove();
        }

        /**
         * The candidate columns, most interesting first.
         *
         * <p>Ordering is most of the search's speed: the first scored move sets the bar the rest
         * must clear, and a good order lets the bar stand and everything after it prune.
         */
        private int[] order(long candidates) {
            int count = 0;
            // Candidates hold at most one bit per column, the landing cell, so testing the column
            // mask is enough.
            for (int col = 0; col < geometry.width(); col++) {
                if ((candidates & geometry.columnMask(col)) != 0) count++;
            }
            int[] columns = new int[count];
            int[] ranks = new int[count];
            int n = 0;
            for (int col = 0; col < geometry.width(); col++) {
                long bit = candidates & geometry.columnMask(col);
                if (bit != 0) {
                    columns[n] = col;
                    ranks[n] = rank(col, bit);
                    n++;
                }
            }
            // Insertion sort: at most width entries, and ties keep ascending column order.
            for (int i = 1; i < count; i++) {
                int rank = ranks[i];
                int column = columns[i];
                int j = i - 1;
                // Sorts by descending rank.
                while (j >= 0 && ranks[j] < rank) {
                    ranks[j + 1] = ranks[j];
                    columns[j + 1] = columns[j];
                    j--;
                }
                ranks[j + 1] = rank;
                columns[j + 1] = column;
            }
            return columns;
        }

        private int rank(int col, long bit) {
            // The move's own cell is added to the mover's discs and to the occupied set, so rank
            // counts the threats this move creates.
            long after = board.position() | bit;
            int threats = Long.bitCount(geometry.winningSpots(after, board.mask() | bit));
            int middle = geometry.width() / 2;
            // Centrality is at most middle + 1, which is 7 on the widest allowed board (12 wide).
            // One created threat (8) therefore always outranks any centre difference.
            return threats * 8 + (middle + 1 - Math.abs(col - middle));
        }

        private boolean outOfTime() {
            // The clock and the stop check run only once per 1024 calls. In between, the last
            // result stands.
            if ((++nodes & 1023) != 0) return aborted;
            if (System.nanoTime() > deadlineNanos || stop.getAsBoolean()) aborted = true;
            return aborted;
        }
    }
}
