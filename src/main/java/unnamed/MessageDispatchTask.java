/*
 * Runnable that passes one message to the store's cbState with what 1 and arg1 0, then marks the
 * shared done flag.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

class MessageDispatchTask implements Runnable {
    final StoreScreen store;
    final Object message;
    final AtomicBoolean done;
    MessageDispatchTask(StoreScreen store, Object message, AtomicBoolean done) {
        this.store = store;
        this.message = message;
        this.done = done;
    }
    @Override
    public void run() {
        store.cbState.onMessage(1, 0, message);
        // Set only after onMessage returns, so if onMessage throws, done stays false.
        done.set(true);
    }
}
