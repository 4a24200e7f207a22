/*
 * Orders products by descending order: for lhs.order 2 and rhs.order 5, compareRank returns 3, so
 * the rank-5 product sorts first.
 */
package unnamed;

import java.util.Comparator;

class ProductRankComparator implements Comparator {
    final StoreScreen store;
    ProductRankComparator(StoreScreen store) {
        this.store = store;
    }
    @Override
    public int compare(Object lhsObj, Object rhsObj) {
        return compareRank((ProductEntry) lhsObj, (ProductEntry) rhsObj);
    }

    public int compareRank(ProductEntry lhs, ProductEntry rhs) {
        return rhs.order - lhs.order;
    }
}
