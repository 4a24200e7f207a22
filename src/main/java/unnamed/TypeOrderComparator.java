/*
 * Orders product entries by type in enum declaration order, then by the order field, ascending.
 */
package unnamed;

import java.util.Comparator;

final class TypeOrderComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        final ProductEntry a = (ProductEntry) lhs;
        final ProductEntry b = (ProductEntry) rhs;

        // The raw Comparator casts both arguments, so input other than ProductEntry throws
        // ClassCastException.
        return compareEntries(a, b);
    }

    public int compareEntries(ProductEntry a, ProductEntry b) {
        if (a.type != b.type) {
            return a.type.ordinal() - b.type.ordinal();
        }
        return a.order - b.order;
    }
}
