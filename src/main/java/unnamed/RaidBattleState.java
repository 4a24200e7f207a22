/*
 * States of a raid client, from idle through room creation or joining and sync, disconnection and
 * reconnection, to final victory.
 */
package unnamed;

/**
 * The states of a raid client.
 */
public enum RaidBattleState {
    IDLE,
    WAITING_CREATE,
    WAITING_JOIN,
    WAITING_BATTLE_INFO,
    BATTLE_SYNCED,
    DISCONNECTED,
    RECONNECT_WAITING_BATTLE_INFO,
    VICTORY_FINAL,
    ;
}
