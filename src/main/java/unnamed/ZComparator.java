/*
 * Orders castles by ascending world z position, comparing them with Float.compare.
 */
package unnamed;

import java.util.Comparator;

final class ZComparator
    implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareZ((Castle)o1, (Castle)o2);
    }

    public int compareZ(Castle o1, Castle o2) {
        return Float.compare(o1.position.z, o2.position.z);
    }
}
