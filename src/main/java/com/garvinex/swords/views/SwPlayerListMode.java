package com.garvinex.swords.views;

/** Display modes for the raid player list */
public enum SwPlayerListMode {
    /**
     * FINAL_STATS is passed to rows to draw the end-of-raid stats.
     */
    NORMAL,
    FINAL_STATS,
}
