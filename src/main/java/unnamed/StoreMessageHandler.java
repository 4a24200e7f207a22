/*
 * Handler that passes every message's what, arg1 and obj unchanged to StoreScreen.handleMessage.
 */
package unnamed;

class StoreMessageHandler extends MessageHandler2 {
    final StoreScreen store;
    StoreMessageHandler(StoreScreen store, String s) {
        super(s);
        this.store = store;
    }
    @Override
    public void onMessage(int what, int arg1, Object obj) {
        store.handleMessage(what, arg1, obj);
    }
}
