package com.garvinex.swords.activity;

/**
 * Details why a user is disallowed from joining a quest
 */
public enum JoinStatus {
    /**
     * OK to join
     */
    OK,

    /**
     * Multiplayer is disabled
     */
    FEATURE_DISABLED,

    /**
     * User does not have network connection
     */
    NO_CONNECTION,

    /**
     * User doesn't have enough swords to join
     */
    NEED_MORE_SWORDS,

    /**
     * Device doesn't support IAB
     */
    NO_IAB_SUPPORT,

    /**
     * Network time is not available
     */
    NO_NTP_TIME,

    /**
     * User has no Garvinex account
     */
    NO_GARVINEX_ACCOUNT,

    /**
     * User does not have a screen name
     */
    NO_GARVINEX_SCREENNAME,

    /**
     * User account is disabled
     */
    ACCOUNT_DISABLED;
}
