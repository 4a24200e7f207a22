package unnamed;

class WeaponReadyForwarder implements ItemReadyListener {
    final StoreScreen store;
    WeaponReadyForwarder(StoreScreen store) {
        this.store = store;
    }
    @Override
    public void onReady(NamedModel namedModel) {
        store.storeEvents.sendEvent(StoreEvent.WEAPON_READY, 0, namedModel);
    }
    @Override
    public void onNotReady() {
        store.storeEvents.sendEvent(StoreEvent.WEAPON_NOT_READY, 0, null);
    }
}
