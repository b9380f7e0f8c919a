package com.gartaren.villagerconnectfour.client.gui;

import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.Geometry;
import com.gartaren.villagerconnectfour.connectfour.MoveSequence;
import com.gartaren.villagerconnectfour.net.ConnectFourOpenS2C;
import com.gartaren.villagerconnectfour.net.ConnectFourOutcome;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * The client's view of one in-progress game.
 *
 * <p>The board dimensions are carried by the {@link Geometry} attached to each session, and every line of layout
 * arithmetic in the screen is built against that geometry rather than against any fixed cell count.</p>
 */
public final class ClientConnectFourGame {
    /** The id the server assigned to the session. */
    public final int gameId;
    /** Name of the villager sitting opposite the player. */
    public final String villagerName;
    /** That villager's profession level. */
    public final int villagerLevel;
    /**
     * Built from the open payload's width and height; every parse of this session's board uses it.
     */
    public final Geometry geometry;
    /** {@code true} when the player opened the game. */
    public final boolean playerIsFirst;
    /** The villager as a renderable entity, or {@code null} if it is not currently in the client's world. */
    public final LivingEntity villagerEntity;

    /** The board as last reported by the server, plus any local drop not yet acknowledged. */
    public Board board;
    /** How the session stands. */
    public ConnectFourOutcome outcome = ConnectFourOutcome.ONGOING;

    /**
     * Set by the server, and cleared locally after the player's own drop until the next state
     * packet says otherwise.
     */
    public boolean playerToMove;

    public ClientConnectFourGame(ConnectFourOpenS2C payload) {
        this.gameId = payload.gameId();
        this.villagerName = payload.villagerName();
        this.villagerLevel = payload.villagerLevel();
        this.geometry = new Geometry(payload.width(), payload.height());
        this.playerIsFirst = payload.playerIsFirst();
        this.playerToMove = payload.playerToMove();
        this.board = MoveSequence.parse(payload.moves(), geometry);
        Minecraft mc = Minecraft.getInstance();
        // Null when the client has no level or the id does not resolve to a living entity, so the
        // panel may show no villager.
        this.villagerEntity = mc.level != null
                && mc.level.getEntity(payload.villagerEntityId()) instanceof LivingEntity living ? living : null;
    }

    public int playerColour() {
        // The opener plays yellow and the other side red.
        return this.playerIsFirst ? Board.YELLOW : Board.RED;
    }

    /** Returns {@code true} if {@code colour} is the one that opens the game, which is therefore always drawn yellow. */
    public boolean isYellow(int colour) {
        return colour == Board.YELLOW;
    }

    /**
     * Adopts the server's authoritative view of the board.
     *
     * @return the reported last column when the position grew, or {@code -1} otherwise
     */
    public int applyServerState(ConnectFourStateS2C payload) {
        // This count includes any local drop not yet acknowledged, so a state that only repeats
        // that drop reports -1 and is not animated twice.
        int before = board.moves();
        board = MoveSequence.parse(payload.moves(), geometry);
        outcome = payload.outcome();
        playerToMove = payload.playerToMove();
        return board.moves() > before && payload.lastColumn() >= 0 ? payload.lastColumn() : -1;
    }

    /** Plays the player's own drop ahead of the server's acknowledgement, for a responsive feel. */
    public void applyLocalMove(int column) {
        // Changes the current board in place; the next server state replaces it wholesale.
        board.play(column);
        playerToMove = false;
    }

    public boolean canPlay(int column) {
        // Refuses every column once the outcome is over, even a column with room left.
        return !outcome.isOver() && board.canPlay(column);
    }

    /** The number of discs that have been dropped, for the info panel. */
    public int discs() {
        return board.moves();
    }

    /** The total number of cells on the board, for the info panel. */
    public int capacity() {
        return geometry.size();
    }
}
