/*
 * Orders room updates by contribution, from highest to lowest.
 */
package com.garvinex.swords.views;

import com.garvinex.common.json.SwMPRoomUpdate;

import java.util.Comparator;

final class RoomUpdateComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByContribution((SwMPRoomUpdate)o1, (SwMPRoomUpdate)o2);
    }

    public int compareByContribution(final SwMPRoomUpdate o1, final SwMPRoomUpdate o2) {
        // descending by contribution, on tie descending by account id

        final int diff = o2.contribution - o1.contribution;
        // For example, o1 at 30 and o2 at 50 give a diff of 20, which is positive, so o2 sorts
        // first.
        return diff == 0 ? o2.accountId.compareTo(o1.accountId) : diff;
    }
}
