/*
 * Receives the delayed messages that ListenerRegistry schedules on the main looper and passes each
 * message id to onTimeout, ignoring the other two arguments.
 */
package unnamed;

import android.os.Looper;

class TimeoutHandler extends MessageHandler2 {
    final ListenerRegistry listenerRegistry;

    TimeoutHandler(ListenerRegistry listenerRegistry, Looper looper, String name) {
        super(looper, name);
        this.listenerRegistry = listenerRegistry;
    }

    @Override public void onMessage(int id, int unused, Object ignore) {
        listenerRegistry.onTimeout(id);
    }
}
