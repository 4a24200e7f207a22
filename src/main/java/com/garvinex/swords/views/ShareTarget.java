/*
 * Destinations a share tap can name: TWITTER, GPLUS and OTHER.
 */
package com.garvinex.swords.views;

public enum ShareTarget {
    TWITTER,
    GPLUS,
    OTHER
}
