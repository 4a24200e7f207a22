package com.garvinex.swords.views;

/** Determines how a player row should be rendered */
public enum SwPlayerRole {
    /**
     * Roles beyond header, normal and the local player mark scouts and most valuable players.
     */
    HEADER,
    NORMAL,
    ME,
    SCOUT,
    MVP;
}
