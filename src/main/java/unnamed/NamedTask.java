/*
 * Wraps a single-thread executor whose only thread carries the given name.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs scheduled work in order, off the UI thread, on one daemon thread carrying the task's name. */
public class NamedTask {
    private final ExecutorService executor;

    public NamedTask(final String name) {
        // With one worker, tasks run one at a time in the order they are scheduled. As a daemon,
        // the worker does not keep the process alive. A task that throws ends that worker, and a
        // new one takes over the later tasks.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void schedule(Runnable work) {
        executor.execute(work);
    }
}
