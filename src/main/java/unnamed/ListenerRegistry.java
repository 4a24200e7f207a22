/*
 * Holds pending listeners keyed by id and resolves each one once. notifySuccess or notifyFailure
 * calls every pending listener and then empties the map. Each addListener also schedules a delayed
 * message on the main looper. Through TimeoutHandler that message reaches onTimeout, which fails
 * the listener with a TimeoutException only if it is still pending. Every method synchronizes on
 * the registry, so a timeout cannot run in the middle of a notify loop.
 */
package unnamed;

import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class ListenerRegistry {
    private final static Logger log = new Logger(ListenerRegistry.class);
    private final HashMap<Integer, Listener> listeners = new HashMap<>();
    private final MessageHandler2 timeoutHandler = new TimeoutHandler(this, Looper.getMainLooper(), "asyncListenerTimeout");

    private final BattleReceiver timer = timeoutHandler.newSender();

    public synchronized void addListener(int timeoutMillis, Listener listener) {
        log.debug("addListener ", listener.id, " ", timeoutMillis, " ms");
        log.checkNotNull(listener, "null listener");
        listeners.put(listener.id, listener);
        // The listener id doubles as the message id so the timeout can find this entry. If a
        // notify resolves the listener first, the message stays queued, and onTimeout then finds
        // no entry and does nothing.
        timer.sendDelayed(listener.id, 0, null, timeoutMillis);
    }

    public synchronized void notifySuccess() {
        for (Listener listener: listeners.values()) {
            log.debug("notifySuccess ", listener.id);
            listener.onSuccess();
        }
        listeners.clear();
    }

    public synchronized void notifyFailure(Exception ex) {
        for (Listener listener: listeners.values()) {
            log.debug("notifyFailure ", listener.id);
            listener.onFailure(ex);
        }
        listeners.clear();
    }

    final synchronized void onTimeout(int id) {
        Listener listener = listeners.remove(id);
        if (listener != null) {
            log.debug("timeout ", listener.id);
            listener.onFailure(new TimeoutException("timeout " + id));
        }
    }
}
