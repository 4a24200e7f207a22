/*
 * Callback with success and failure hooks; each instance takes a distinct id from a shared atomic
 * counter, the first being 2.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Listener {
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    final int id = idCounter.incrementAndGet();

    public abstract void onSuccess();

    public abstract void onFailure(Exception ex);
}
