/*
 * Forwards the carousel's item-ready notification to the scene as a confirmed selection; clearing
 * an item does nothing.
 */
package unnamed;

class ItemSelectListener2 implements ItemReadyListener {

    final WeaponMergeScene owner;

    ItemSelectListener2(WeaponMergeScene owner) {
        this.owner = owner;
    }

    @Override
    public void onItemReady(NamedModel item) {
        owner.onSelected();
    }

    @Override
    public void onItemCleared() {

    }
}
