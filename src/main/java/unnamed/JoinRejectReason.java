/*
 * Reasons for rejecting a join; ReasonedException falls back to UNSPECIFIED.
 */
package unnamed;

public enum JoinRejectReason {
    UNSPECIFIED,        // 0

    TOO_MANY_PLAYERS,   // 1

    DUP_USER,           // 2
}
