/*
 * Store platforms the billing code can target, with UNKNOWN when none is recognised.
 */
package unnamed;

public enum Store {
    GOOGLE_PLAY,
    AMAZON_APP_STORE,
    UNKNOWN
}
