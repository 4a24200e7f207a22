/*
 * Holds an immutable timed action. The package constructor accepts only GUARD or SWORD_SWAP and
 * has no zone; the private one accepts only the two BLOCK_ATTACK kinds and carries a zone. Each
 * asserts its kind.
 */
package unnamed;

final class ScheduledAction {
    private static final Logger log = new Logger(ScheduledAction.class);
    final Zone payload;
    final ScheduledActionType action;
    final float time;

    ScheduledAction(ScheduledActionType action, float time) {
        log.assertTrue(action == ScheduledActionType.GUARD || action == ScheduledActionType.SWORD_SWAP, "bad ScheduledAction?");
        this.action = action;
        this.time = time;
        this.payload = null;
    }

    private ScheduledAction(ScheduledActionType action, float time, Zone payload) {
        log.assertTrue(action == ScheduledActionType.BLOCK_ATTACK || action == ScheduledActionType.BLOCK_ATTACK_SHIELD, "bad ScheduledAction?");
        this.action = action;
        this.time = time;
        this.payload = payload;
    }

    @Override
    public String toString() {
        String str;
        ScheduledActionType scheduledActionType = this.action;
        float f = this.time;
        if (this.payload != null) {
            str = " " + this.payload;
        } else {
            str = "";
        }
        // For example, "GUARD @ 1.5", with the zone appended after a space when one is present.
        return scheduledActionType + " @ " + f + str;
    }
}
