package com.garvinex.swords.views;

/** Recognized row types for player list views: HEADER and NORMAL rows
 */
public enum SwPlayerListRowType {
    /**
     * Header rows and normal rows.
     */
    HEADER,
    NORMAL;
}
