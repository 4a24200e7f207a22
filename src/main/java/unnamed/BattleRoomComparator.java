/*
 * Orders battle rooms by server raid end time, earliest first, and breaks ties by room id so rooms
 * with different ids never compare as equal.
 */
package unnamed;

import java.util.Comparator;

final class BattleRoomComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareRooms((BattleRoom) o1, (BattleRoom) o2);
    }

    public int compareRooms(BattleRoom o1, BattleRoom o2) { // order by end time
        long delta = o1.getEndTime() - o2.getEndTime();
        // Returns the sign of the long difference instead of narrowing it to int; for end times
        // 100 and 250 the result is -1.
        return delta < 0 ? -1 : delta > 0 ? 1 : o1.roomId.compareTo(o2.roomId);
    }
}
