/*
 * Four visibility states, declared SHOWN, HIDING, HIDDEN, SHOWING, with ordinals 0 to 3.
 */
package unnamed;

enum VisibilityState {
    SHOWN,
    HIDING,
    HIDDEN,
    SHOWING
}
