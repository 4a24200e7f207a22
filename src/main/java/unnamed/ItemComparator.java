/*
 * Orders items for getByCategory: local items first, then ascending order, then ascending level,
 * and finally by name.
 */
package unnamed;

import java.util.Comparator;

public class ItemComparator implements Comparator {

    @Override
    public int compare( Object lhs, Object rhs ) {

        return compareItems( (GameItem) lhs, (GameItem) rhs );
    }

    public int compareItems( GameItem one, GameItem two ) {

        int result;
        boolean local1 = one.isLocal();
        boolean local2 = two.isLocal();
        if ( local1 != local2 ) {
            result = local1 ? -1 : 1;
        } else {
            if ( one.order != two.order ) {
                result = one.order < two.order ? -1 : 1;
            } else {
                if ( one.getLevel() != two.getLevel() ) {
                    result = one.getLevel() < two.getLevel() ? -1 : 1;
                } else {
                    // String.compareTo is case-sensitive and throws NullPointerException when a
                    // name is null.
                    result = one.getName().compareTo( two.getName() );
                }
            }
        }
        return result;
    }
}
