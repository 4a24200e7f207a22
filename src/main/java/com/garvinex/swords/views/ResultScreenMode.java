/*
 * Two modes for a result screen: NORMAL or FINAL_STATS.
 */
package com.garvinex.swords.views;

public enum ResultScreenMode {
    NORMAL,
    FINAL_STATS
}
