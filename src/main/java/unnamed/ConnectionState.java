/*
 * Lists the states a multiplayer connection can be in.
 */
package unnamed;

public enum ConnectionState {
    DISCONNECTED,
    PAUSED,
    PAUSED_DISCONNECTED,
    CONNECTING,
    RECONNECT_PAUSE,
    RECONNECT_CONNECTING,
    CONNECTED,
    FAILED
}
