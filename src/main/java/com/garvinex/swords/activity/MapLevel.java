package com.garvinex.swords.activity;

/**
 * Levels of the map.
 */
public enum MapLevel {
    /**
     * Map levels; the shown code does not depend on their order.
     */
    WORLD,

    MAP,

    CASTLE,

    PINCH;
}
