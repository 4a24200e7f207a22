/*
 * Declares three callbacks: reset, return the current AttackAction, and finish.
 */
package unnamed;

public interface BattleCallbacks
{
    void reset();

    AttackAction getCurrentState();

    void finish();
}
