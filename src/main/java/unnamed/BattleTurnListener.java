/*
 * Callbacks from BattleTurnState for when a player attack starts, when a disable takes effect, and
 * when the NPC's stun changes.
 */
package unnamed;

public interface BattleTurnListener {
    void onPlayerAttack(AttackType attackType);
    void onAttacksDisabled();
    void onNpcStunChanged();
}
