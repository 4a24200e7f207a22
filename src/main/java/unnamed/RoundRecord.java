/*
 * Pairs a recorded round with the weapon set when it was recorded.
 */
package unnamed;

public class RoundRecord {
    public final BaseWeapon weapon;
    public final AttackAction round;

    RoundRecord(BaseWeapon weapon, AttackAction roundDelta) {
        this.weapon = weapon;
        this.round = roundDelta;
    }
}
