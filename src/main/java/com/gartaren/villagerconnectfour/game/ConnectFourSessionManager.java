/*
 * Runs Connect Four matches between players and villagers on the server thread. startGame builds a
 * session from the player's open trade menu, handleDrop applies checked player moves, and
 * requestEngineMove gives a board copy to one daemon engine thread. Finished searches come back
 * through completedSearches, and tick applies each one only if the session's game id and move
 * count still match. Both maps hold the same session object, and endSession removes it from both
 * and raises its stop flag. Every twentieth tick, tick also ends games whose player is gone or
 * whose villager has died, been removed or moved too far away.
 */
package com.gartaren.villagerconnectfour.game;

import com.gartaren.villagerconnectfour.ConnectFourConfig;
import com.gartaren.villagerconnectfour.VillagerConnectFour;
import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.GameStatus;
import com.gartaren.villagerconnectfour.connectfour.MoveSequence;
import com.gartaren.villagerconnectfour.connectfour.engine.Engine;
import com.gartaren.villagerconnectfour.connectfour.engine.TranspositionTable;
import com.gartaren.villagerconnectfour.mixin.MerchantMenuAccessor;
import com.gartaren.villagerconnectfour.net.ConnectFourDropC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourOutcome;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;

/**
 * Owns game rules and the thinking thread. Everything here runs on the server thread except the
 * search itself; finished searches come back through a queue and are applied on the next tick.
 */
public final class ConnectFourSessionManager {
    /**
     * The only instance, since the constructor is private.
     */
    public static final ConnectFourSessionManager INSTANCE = new ConnectFourSessionManager();

    /** Squared block distance within which a merchant menu counts as engaging this villager. */
    private static final double START_DISTANCE_SQ = 8.0 * 8.0;
    /** Beyond this the villager is considered abandoned and the game ends. */
    private static final double ABANDON_DISTANCE_SQ = 16.0 * 16.0;
    /**
     * Abandonment checks run on one tick call in this many.
     */
    private static final int VALIDATE_EVERY_TICKS = 20;

    /** Minimum time a villager reply takes, so the villager appears to think. */
    private static final int MIN_THINK_MS = 300;
    /** Upper bound of the random extra thinking time added to {@link #MIN_THINK_MS}. */
    private static final int EXTRA_THINK_MS = 1200;

    /** Sentinel column: no move. */
    private static final int NO_COLUMN = -1;

    /** Keyed by player: one game per player. */
    private final Map<UUID, ConnectFourSession> byPlayer = new HashMap<>();

    /** Reverse index: a villager plays at most one game at a time. */
    private final Map<UUID, ConnectFourSession> byVillager = new HashMap<>();

    /**
     * Filled by the engine thread and drained by the server thread in tick; the two HashMaps are
     * touched only from server-thread methods.
     */
    private final ConcurrentLinkedQueue<PendingAiMove> completedSearches = new ConcurrentLinkedQueue<>();
    /**
     * Ids start at 1 and rise with each game, so a drop, resign or search result carrying an older
     * game's id fails the gameId checks.
     */
    private final AtomicInteger nextGameId = new AtomicInteger(1);

    /** Shared by all searches; they run one at a time on the single engine thread. */
    private final TranspositionTable sharedTable = new TranspositionTable(20);

    /** Created lazily on first use and discarded on shutdown. */
    private ExecutorService engineExecutor;

    /**
     * Counts tick calls; if it wraps to negative values the remainder still reaches zero once in
     * every twenty calls.
     */
    private int tickCounter;

    private ConnectFourSessionManager() {
    }

    /**
     * Starts a game between the player and the villager whose trade menu the player has open.
     */
    public void startGame(ServerPlayer player) {
        // Only a merchant menu whose trader is a Villager can start a game; any other open menu
        // returns silently.
        if (!(player.containerMenu instanceof MerchantMenu menu)
                || !(((MerchantMenuAccessor) menu).villagerconnectfour$getTrader() instanceof Villager villager)) {
            return;
        }

        // With 8 squared = 64, a villager 9 blocks away gives 81 > 64 and no game starts.
        if (!villager.isAlive() || villager.distanceToSqr(player) > START_DISTANCE_SQ) {
            return;
        }

        // Only this refusal tells the player why; the other checks fail silently.
        if (byVillager.containsKey(villager.getUUID())) {
            player.sendOverlayMessage(Component.translatable("villagerconnectfour.busy"));
            return;
        }

        // A player has at most one game; starting a new one ends the old one.
        endSession(byPlayer.get(player.getUUID()), null);

        // Before this, endSession ignores a null session, so a player without a game passes
        // through. The level picks the difficulty profile and is also sent to the client.
        int level = villager.getVillagerData().level();
        ConnectFourSession session = new ConnectFourSession(
                nextGameId.getAndIncrement(),
                player.getUUID(),
                villager,
                level);

        // Both indexes are written together here and cleared together in endSession.
        byPlayer.put(player.getUUID(), session);
        byVillager.put(villager.getUUID(), session);

        // The trade menu is closed before the Connect Four screen is opened by the payload below.
        player.closeContainer();

        ServerPlayNetworking.send(player, new ConnectFourOpenS2C(
                session.gameId,
                villager.getDisplayName().getString(),
                level,
                MoveSequence.render(session.board),
                villager.getId(),
                ConnectFourConfig.geometry().width(),
                ConnectFourConfig.geometry().height(),
                session.playerIsFirst(),
                session.isPlayersTurn()));

        // When the villager opens, its first search starts at once and the player's drops are
        // refused until it returns.
        if (!session.isPlayersTurn()) {
            requestEngineMove(session);
        }

        VillagerConnectFour.LOGGER.debug("connect four game {} started: {} vs villager level {}",
                session.gameId, player.getGameProfile().name(), level);
    }

    /**
     * Validates and applies a player move. Validation is repeated here because the payload came
     * from the client and only what can be verified as legal is allowed to mutate state.
     */
    public void handleDrop(ServerPlayer player, ConnectFourDropC2S payload) {
        ConnectFourSession session = byPlayer.get(player.getUUID());
        // isPlayersTurn is false while aiThinking, so a drop sent during the villager's search is
        // ignored.
        if (session == null || session.gameId != payload.gameId() || !session.isPlayersTurn()) {
            return;
        }

        if (!session.board.canPlay(payload.column())) {
            return; // illegal column: ignore the request
        }

        // The state payload is sent before endSession, so the client sees the final board.
        applyMove(session, payload.column());

        ConnectFourOutcome outcome = outcomeFor(session);
        sendState(player, session, payload.column(), outcome);

        if (outcome.isOver()) {
            villagerReaction(session, outcome);
            endSession(session, null);
        } else {
            // After the player's move the side to move is the villager's, so the search starts on
            // the new position.
            requestEngineMove(session);
        }
    }

    /** Ends the game as a resignation by the player. */
    public void handleResign(ServerPlayer player, int gameId) {
        ConnectFourSession session = byPlayer.get(player.getUUID());
        if (session == null || session.gameId != gameId) {
            return;
        }
        // The resign is announced through endSession, which sends the end state only if the player
        // is still online.
        villagerReaction(session, ConnectFourOutcome.PLAYER_RESIGNED);
        endSession(session, ConnectFourOutcome.PLAYER_RESIGNED);
    }

    public void onDisconnect(ServerPlayer player) {
        // Ends silently; the raised stop flag lets a running search give up.
        endSession(byPlayer.get(player.getUUID()), null);
    }

    /**
     * Applies finished searches and watches for abandoned games. Server thread only.
     */
    public void tick(MinecraftServer server) {
        PendingAiMove pending;
        while ((pending = completedSearches.poll()) != null) {
            ConnectFourSession session = byPlayer.get(pending.playerId());
            // Drops stale results: for example, the player resigned and opened game 5 while game
            // 4's search ran, so the ids differ; a changed move count also fails.
            if (session == null || session.gameId != pending.gameId()
                    || session.movesMade != pending.expectedMovesMade()) {
                continue;
            }

            // Cleared before the move is applied so isPlayersTurn can become true in the state
            // sent below.
            session.aiThinking = false;

            ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId());
            if (player == null) {
                endSession(session, null);
                continue;
            }

            // A negative column, such as the engine's no-move answer, ends the game without a
            // message.
            if (pending.column() < 0 || !session.board.canPlay(pending.column())) {
                // The engine found no playable column.
                endSession(session, null);
                continue;
            }

            applyMove(session, pending.column());
            ConnectFourOutcome outcome = outcomeFor(session);
            sendState(player, session, pending.column(), outcome);

            if (outcome.isOver()) {
                villagerReaction(session, outcome);
                endSession(session, null);
            }
        }

        // Pre-increment, so the first check happens on the twentieth call.
        if (++tickCounter % VALIDATE_EVERY_TICKS != 0) {
            return;
        }

        // Iterates over a copy because endSession removes entries from byPlayer during the loop,
        // which would break a live iteration over the map.
        for (ConnectFourSession session : byPlayer.values().toArray(new ConnectFourSession[0])) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId);
            if (player == null) {
                endSession(session, null);
            } else if (!session.villager.isAlive()
                    || session.villager.isRemoved()
                    || session.villager.distanceToSqr(player) > ABANDON_DISTANCE_SQ) {
                // The player is notified here directly, then endSession is called without an
                // announcement so the message is not sent twice.
                notifyEnd(player, session, ConnectFourOutcome.ABANDONED);
                endSession(session, null);
            }
        }
    }

    public void shutdown() {
        for (ConnectFourSession session : byPlayer.values()) {
            // Stop flags are raised before the maps are cleared, so running searches see them and
            // skip queuing.
            session.stop.set(true);
        }
        byPlayer.clear();
        byVillager.clear();
        completedSearches.clear();
        if (engineExecutor != null) {
            // shutdownNow interrupts the engine thread, whose sleep then returns without queuing;
            // the null lets executor() build a fresh thread later.
            engineExecutor.shutdownNow();
            engineExecutor = null;
        }
    }

    private void requestEngineMove(ConnectFourSession session) {
        session.aiThinking = true;
        // The engine searches a copy, so the server thread never shares the live board with it;
        // the move count taken here is the one tick compares against.
        Board snapshot = session.board.copy();
        int expectedMovesMade = session.movesMade;

        // One thread means searches run one after another, which is what lets them share
        // sharedTable.
        executor().submit(() -> {
            long start = System.nanoTime();
            int column = Engine.findMove(
                    snapshot, session.profile, session.random, session.stop::get, sharedTable);
            // nextInt(1200) gives 0 to 1199, so the target is 300 to 1499 ms; a 200 ms search with
            // a 700 ms target sleeps 500 ms.
            long thinkMs = MIN_THINK_MS + session.random.nextInt(EXTRA_THINK_MS);
            long elapsedMs = (System.nanoTime() - start) / 1_000_000L;

            // Pad fast searches so the reply is not instant.
            if (elapsedMs < thinkMs && !session.stop.get()) {
                try {
                    Thread.sleep(thinkMs - elapsedMs);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and drops the result.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // Checked again because the session may have ended during the sleep.
            if (!session.stop.get()) {
                completedSearches.add(new PendingAiMove(
                        session.playerId, session.gameId, expectedMovesMade, column));
            }
        });
    }

    private void applyMove(ConnectFourSession session, int column) {
        // Board and move count advance together; tick's stale check depends on both changing here
        // only.
        session.board.play(column);
        session.movesMade++;
    }

    private void sendState(ServerPlayer player, ConnectFourSession session, int lastColumn, ConnectFourOutcome outcome) {
        // From handleDrop, aiThinking is false but the villager is to move, so the turn flag sent
        // is false.
        ServerPlayNetworking.send(player, new ConnectFourStateS2C(
                session.gameId,
                MoveSequence.render(session.board),
                lastColumn,
                outcome.ordinal(),
                session.isPlayersTurn()));
    }

    private void notifyEnd(ServerPlayer player, ConnectFourSession session, ConnectFourOutcome outcome) {
        // NO_COLUMN tells the client no piece was dropped, and the turn flag is false because the
        // game is over.
        ServerPlayNetworking.send(player, new ConnectFourStateS2C(
                session.gameId,
                MoveSequence.render(session.board),
                NO_COLUMN,
                outcome.ordinal(),
                false));
    }

    private void endSession(ConnectFourSession session, ConnectFourOutcome announce) {
        if (session == null) {
            return;
        }
        // The stop flag is raised first so an outstanding search can stop.
        session.stop.set(true);
        byPlayer.remove(session.playerId);
        byVillager.remove(session.villager.getUUID());

        if (announce != null) {
            // With no server on the villager's level, no announcement is sent.
            ServerPlayer player = session.villager.level().getServer() != null
                    ? session.villager.level().getServer().getPlayerList().getPlayer(session.playerId)
                    : null;
            if (player != null) {
                notifyEnd(player, session, announce);
            }
        }
    }

    /**
     * Plays a villager sound matching how the game ended.
     */
    private static void villagerReaction(ConnectFourSession session, ConnectFourOutcome outcome) {
        // A dead villager makes no sound.
        if (!session.villager.isAlive()) {
            return;
        }
        switch (outcome) {
            // A resignation counts as a villager win for the sound.
            case VILLAGER_WON, PLAYER_RESIGNED ->
                    session.villager.playSound(SoundEvents.VILLAGER_CELEBRATE);
            case PLAYER_WON ->
                    session.villager.playSound(SoundEvents.VILLAGER_NO);
            case DRAW_FULL ->
                    session.villager.playSound(SoundEvents.VILLAGER_YES);
            // ONGOING, ABANDONED and any other outcome play nothing.
            default -> { }
        }
    }

    private static ConnectFourOutcome outcomeFor(ConnectFourSession session) {
        // Turns the board's colour result into one relative to the player: for example, a player
        // on red and WIN_RED gives PLAYER_WON.
        GameStatus status = session.board.status();
        return switch (status) {
            case ONGOING -> ConnectFourOutcome.ONGOING;
            case DRAW_FULL -> ConnectFourOutcome.DRAW_FULL;
            case WIN_RED -> session.playerColour == Board.RED
                    ? ConnectFourOutcome.PLAYER_WON
                    : ConnectFourOutcome.VILLAGER_WON;
            case WIN_YELLOW -> session.playerColour == Board.YELLOW
                    ? ConnectFourOutcome.PLAYER_WON
                    : ConnectFourOutcome.VILLAGER_WON;
        };
    }

    private ExecutorService executor() {
        if (engineExecutor == null) {
            // Created on first use; the daemon flag keeps this thread from holding the JVM open.
            engineExecutor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "villagerconnectfour-engine");
                thread.setDaemon(true);
                return thread;
            });
        }
        return engineExecutor;
    }

    /**
     * Carries the game's identity and the move count at search time, which tick checks before
     * applying the column.
     */
    private record PendingAiMove(UUID playerId, int gameId, int expectedMovesMade, int column) { }
}
