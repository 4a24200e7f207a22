package com.garvinex.swords.views;

/** Types of possible player rows: headers, normal rows or the local player's ME row */
public enum SwPlayerRowType {
    /**
     * Row kinds used when laying out player rows.
     */
    HEADER,
    NORMAL,
    ME,
}
