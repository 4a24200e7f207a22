/*
 * Forwards item callbacks to the store's bgHandler, as WEAPON_READY carrying the model or
 * WEAPON_NOT_READY carrying null.
 */
package unnamed;

class WeaponReadyForwarder implements ItemReadyListener {
    final StoreScreen store;
    WeaponReadyForwarder(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onItemReady(NamedModel namedModel) {
        store.bgHandler.send(StoreEvent.WEAPON_READY.ordinal(), 0, namedModel);
    }
    @Override
    public void onItemCleared() {
        store.bgHandler.send(StoreEvent.WEAPON_NOT_READY.ordinal(), 0, null);
    }
}
