package com.gartaren.villagerconnectfour.game;

import com.gartaren.villagerconnectfour.ConnectFourConfig;
import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.connectfour.engine.DifficultyProfile;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.npc.villager.Villager;

/**
 * State for one match between a player and a villager. One game per player at a time.
 */
final class ConnectFourSession {
    final int gameId;
    final UUID playerId;
    final Villager villager;
    final Board board;
    final DifficultyProfile profile;
    final Random random;

    /** Raised when the session ends or the server shuts down, so a running search can give up. */
    final AtomicBoolean stop;

    /** Which side the player moves as. Fixed for the whole game. */
    final int playerColour;

    /** Moves played so far; a finished search only applies if this has not moved on since. */
    int movesMade;

    /** True while a search for the villager's move is outstanding. */
    boolean aiThinking;

    ConnectFourSession(int gameId, UUID playerId, Villager villager, int levelForRules) {
        this.gameId = gameId;
        this.playerId = playerId;
        this.villager = villager;
        this.board = new Board(ConnectFourConfig.geometry());
        this.profile = DifficultyProfile.forVillagerLevel(levelForRules);
        // Each session has its own random, passed to the search and used for the think-time delay.
        this.random = new Random();
        this.stop = new AtomicBoolean();
        // Yellow moves first, so the player takes red when the villager opens.
        this.playerColour = ConnectFourConfig.villagerMovesFirst() ? Board.RED : Board.YELLOW;
    }

    /** Player colour and villager colour are opposite signs. */
    int villagerColour() {
        return -playerColour;
    }

    boolean playerIsFirst() {
        return playerColour == Board.YELLOW;
    }

    boolean isPlayersTurn() {
        // This is false while a search is outstanding, even if the board already shows the
        // player's side to move.
        return !aiThinking && board.sideToMove() == playerColour;
    }
}
