/*
 * Reports a carousel selection as an ITEM_SELECTED battle event whose payload is the item id in
 * Base64.
 */
package unnamed;

class ItemSelectListener implements ProductSelectListener {
    final BattleScene battleScene;

    ItemSelectListener(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    @Override
    public void onItemSelected(NamedModel item) {
        BattleScene.log.d("Selected item " + item);
        battleScene.eventSink.sendEvent(BattleEvent.ITEM_SELECTED, item.getId().toBase64());
    }
}
