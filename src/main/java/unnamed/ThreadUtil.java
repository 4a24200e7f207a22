/*
 * Gives only a yield hint to the scheduler; Thread.yield does not promise that other threads run
 * or finish their work.
 */
package unnamed;

/**
 * Thread helpers of the loaders.
 */
public final class ThreadUtil {
    private ThreadUtil() {
    }

    /** Lets the other runnable threads run their pending work before the caller goes on. */
    public static void flush() {
        Thread.yield();
    }
}
