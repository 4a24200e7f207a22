/*
 * Runnable that calls refresh on each product from ProductEntry.getAll, in that collection's
 * iteration order.
 */
package unnamed;

class ProductRefreshTask implements Runnable {
    final StoreScreen store;

    ProductRefreshTask(StoreScreen store) {
        this.store = store;
    }

    @Override
    public void run() {
        for (ProductEntry product : ProductEntry.getAll()) {
            product.refresh();
        }
    }
}
