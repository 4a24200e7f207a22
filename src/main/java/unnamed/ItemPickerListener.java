/*
 * Relays the item carousel's readiness to the battle. A ready item is sent as ITEM_READY with its
 * id in Base64, and clearing posts ITEM_NOT_READY through postEvent.
 */
package unnamed;

class ItemPickerListener implements ItemReadyListener {
    final BattleScene battleScene;

    ItemPickerListener(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    @Override
    public void onItemReady(NamedModel item) {
        BattleScene.log.d("itemReady " + item);
        battleScene.eventSink.sendEvent(BattleEvent.ITEM_READY, item.getId().toBase64());
    }

    @Override
    public void onItemCleared() {
        BattleScene.log.d("itemNotReady");
        battleScene.postEvent(BattleEvent.ITEM_NOT_READY);
    }
}
