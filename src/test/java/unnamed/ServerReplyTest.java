/*
 * Tests ServerCall's reply handling against a loopback HttpServer on a free port. Each request
 * gets the next queued status and body, plus a Location header when a third element is given. With
 * an empty queue the server answers 200 with a valid time, so a retry after a failure succeeds.
 * call() queues the replies and runs ServerTimeApi.getServerTime on its own thread, and it
 * interrupts that thread each time it sleeps, so the retries come at once. requests counts the
 * hits since the last call().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garvinex.swords.SwApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * How ServerCall reads replies: a loopback HTTP server here answers each request with the next
 * queued status and body (what the real server or a failing one could send).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {

    private HttpServer http;
    private final Deque<String[]> replies = new ArrayDeque<>();
    /**
     * Written on the server's handler thread and read by the test thread.
     */
    private volatile int requests;

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        // Port 0 lets the OS pick a free port, which url() reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String[] r;
            // Locked together with call()'s queueing, because the handler runs on the server's own
            // thread.
            synchronized (replies) {
                requests++;
                r = replies.isEmpty() ? new String[] { "200", "OK 1500000000000 [1500000000000]" } : replies.poll();
            }
            // Only the redirect case queues a third element, and it becomes the Location header.
            if (r.length > 2) ex.getResponseHeaders().add("Location", r[2]);
            byte[] body = r[1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(r[0]), body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, url("127.0.0.1"));
    }

    @After
    public void tearDown() {
        http.stop(0);
        System.clearProperty(ServerCall.SERVER_URL_PROPERTY);
        NtpClock.cachedSample = null;  // these replies' times are not the real time
    }

    private String url(String host) {
        return "http://" + host + ":" + http.getAddress().getPort() + "/oauth";
    }

    /**
     * Asks for the server time with the given replies queued; returns the time or the
     * ServiceException. The code's waits between attempts (5, 15, 40 s) are cut short the way the
     * code allows, by an interrupt while it sleeps.
     */
    private Object call(String... statusAndBody) throws Exception {
        synchronized (replies) {
            requests = 0;
            // Arguments come in status/body pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < statusAndBody.length; i += 2) {
                replies.add(new String[] { statusAndBody[i], statusAndBody[i + 1] });
            }
        }
        FutureTask<Long> task = new FutureTask<>(ServerTimeApi::getServerTime);
        Thread t = new Thread(task);
        t.start();
        // Polls every 20 ms until the task thread ends, whether it returns or throws. Only the
        // thread's top frame is checked for Thread.sleep.
        while (t.isAlive()) {
            StackTraceElement[] top = t.getStackTrace();
            if (top.length > 0 && top[0].getClassName().equals("java.lang.Thread") && top[0].getMethodName().equals("sleep")) {
                t.interrupt();
            }
            t.join(20);
        }
        try {
            // A thrown ServiceException arrives as the cause of the ExecutionException and is
            // returned as the result.
            return task.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    private static ErrorCause causeOf(Object result) {
        return ((ServiceException) result).cause;
    }

    /** ERR replies map to their ErrorCause; errors that a retry cannot mend are thrown at once. */
    @Test
    public void errorRepliesGiveTheirCauseWithoutRetry() throws Exception {
        // "ERR 14" maps to SERVER_STRING_REJECTED, the text after the code becomes the message,
        // and one request shows that no retry was made.
        ServiceException refused = (ServiceException) call("400", "ERR 14 bad words");
        assertEquals(ErrorCause.SERVER_STRING_REJECTED, refused.cause);
        assertEquals("bad words", refused.getMessage());
        assertEquals(1, requests);

        assertEquals("a 400 always gives a 400 cause", ErrorCause.SERVER_BAD_REQUEST, causeOf(call("400", "ERR 8 oops")));
        assertEquals(ErrorCause.AUTH_SECURITY_EXCEPTION, causeOf(call("403", "Forbidden")));
        // A 500 with a readable ERR body is not retried, unlike the unreadable 500s in the next
        // test.
        assertEquals(ErrorCause.SERVER_INTERNAL_ERROR, causeOf(call("500", "ERR 8 db down")));
        assertEquals(1, requests);
        assertEquals(ErrorCause.SERVER_REQUEST_FAILED, causeOf(call("418", "teapot")));
        assertEquals(ErrorCause.CLIENT_CANNOT_PARSE, causeOf(call("200", "hello")));
        assertEquals(ErrorCause.CLIENT_CANNOT_PARSE, causeOf(call("200", "OK 1500000000000 {not json")));
        assertEquals("unknown code", ErrorCause.CLIENT_CANNOT_PARSE, causeOf(call("200", "ERR 99 what")));
        assertEquals(1, requests);

        // a disabled account is remembered, to be sent with the next calls
        assertEquals(ErrorCause.SERVER_USER_ACCOUNT_DISABLED, causeOf(call("403", "ERR 13 D2 1900000000000 spam")));
        assertEquals("D2 1900000000000 spam", PrefKey.USER_ACCOUNT_DISABLED.getString(null));

        // a redirect to another host is refused
        synchronized (replies) {
            // Queued directly, because call() with no arguments queues nothing.
            replies.add(new String[] { "302", "moved", url("localhost") + "/time/get" });
        }
        assertEquals(ErrorCause.CLIENT_HOST_REDIRECTED, causeOf(call()));
    }

    /** Maintenance, an unreadable 500 and an unreachable server are tried 4 times; offline fails at once. */
    @Test
    public void passingFailuresAreRetried() throws Exception {
        // The 503 is followed by the default reply, so the second request succeeds with its time,
        // 1500000000000.
        assertEquals(1500000000000L, call("503", "ERR 11 maintenance"));
        assertEquals(2, requests);

        // Four unreadable 500s use up all four attempts.
        assertEquals(ErrorCause.CLIENT_TOO_MANY_RETRIES, causeOf(call("500", "<html>", "500", "<html>", "500", "<html>", "500", "<html>")));
        assertEquals(4, requests);

        // With the server stopped, every attempt fails to connect, and no request is counted.
        http.stop(0);
        assertEquals(ErrorCause.CLIENT_TOO_MANY_RETRIES, causeOf(call()));

        ConnectivityManager cm = (ConnectivityManager) SwApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call fails before any request is sent, and no wait is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ErrorCause.CLIENT_NOT_CONNECTED, causeOf(call()));
    }
}
