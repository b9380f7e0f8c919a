package com.gartaren.villagerconnectfour.net;

/** Game outcome, sent by ordinal in S2C state packets; unknown ids map to ABANDONED. */
public enum ConnectFourOutcome {
    /**
     * Declaration order is the wire id, so reordering or inserting constants changes what every id
     * means.
     */
    ONGOING,
    PLAYER_WON,
    VILLAGER_WON,
    DRAW_FULL,
    PLAYER_RESIGNED,
    ABANDONED;

    private static final ConnectFourOutcome[] VALUES = values();

    public static ConnectFourOutcome byId(int id) {
        return (id >= 0 && id < VALUES.length) ? VALUES[id] : ABANDONED;
    }

    public boolean isOver() {
        return this != ONGOING;
    }
}
