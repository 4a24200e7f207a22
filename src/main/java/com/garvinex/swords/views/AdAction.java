/*
 * Four ad action constants; their ordinals index AdActionSwitchMap's lookup table.
 */
package com.garvinex.swords.views;

enum AdAction {
    NONE, SIGN_IN, PLUS_ONE, SHARE
}
