/*
 * Records rounds in a list, each tagged with the weapon that was current when it was recorded;
 * setWeapon must run before recordPlayerRound. Recording and both queries lock the instance, while
 * setWeapon does not.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class RoundRecorder {
    private static Logger log = new Logger(RoundRecorder.class);
    private BaseWeapon currentWeapon;
    private final ArrayList<RoundRecord> rounds = new ArrayList();

    public void setWeapon(BaseWeapon weapon) {
        this.currentWeapon = weapon;
    }

    public synchronized void recordPlayerRound(AttackAction roundDelta) {
        log.assertNotNull(this.currentWeapon, "recordPlayerRound with no weapon set");
        this.rounds.add(new RoundRecord(this.currentWeapon, roundDelta));
    }

    /**
     * Matches weapons by identity and returns a new list, so callers can change it without
     * touching the record.
     */
    private ArrayList<RoundRecord> roundsForWeapon(BaseWeapon weapon) {
        ArrayList<RoundRecord> list = new ArrayList(this.rounds.size());
        Iterator it = this.rounds.iterator();
        while (it.hasNext()) {
            RoundRecord round = (RoundRecord) it.next();
            if (round.weapon == weapon) {
                list.add(round);
            }
        }
        return list;
    }

    public synchronized ArrayList<RoundRecord> getRoundsForCurrentWeapon() {
        return roundsForWeapon(this.currentWeapon);
    }

    /**
     * Shallow copy: the list is new, but the RoundRecord objects are shared.
     */
    public synchronized ArrayList<RoundRecord> getAllRounds() {
        return (ArrayList) this.rounds.clone();
    }
}
