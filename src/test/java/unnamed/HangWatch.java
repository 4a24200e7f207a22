package unnamed;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener in every test JVM (pom.xml): a test still running after ten minutes prints
 * each thread's stack and ends its JVM with a failure, so a test that hangs shows where it waits
 * and fails the build instead of holding it until CI's own time runs out.
 */
public class HangWatch extends RunListener {
    private static final long LIMIT_MS = 10 * 60 * 1000;

    private final Timer timer = new Timer("HangWatch", true);
    private TimerTask pending;

    @Override
    public synchronized void testStarted(final Description test) {
        pending = new TimerTask() {
            @Override
            public void run() {
                System.err.println("HangWatch: " + test + " still runs after " + LIMIT_MS / 1000 + " s");
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    System.err.println("\"" + thread.getKey().getName() + "\" " + thread.getKey().getState());
                    for (StackTraceElement frame : thread.getValue()) {
                        System.err.println("\tat " + frame);
                    }
                }
                try {
                    // gives Surefire's channel time to pass the stacks on
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Runtime.getRuntime().halt(1);
            }
        };
        timer.schedule(pending, LIMIT_MS);
    }

    @Override
    public synchronized void testFinished(Description test) {
        pending.cancel();
    }
}
