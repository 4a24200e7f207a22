/*
 * Screen-grab purposes that the click listeners pass to requestScreenGrab.
 */
package unnamed;

enum ShareAction {
    SHARE_MID_GAME,
    SAVE_PHOTO,
    SHARE_VICTORY
}
