/*
 * Names the four action kinds a ScheduledAction can carry.
 */
package unnamed;

enum ScheduledActionType {
    GUARD,
    BLOCK_ATTACK,
    SWORD_SWAP,
    BLOCK_ATTACK_SHIELD
}
