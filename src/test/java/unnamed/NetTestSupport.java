/*
 * Shared helpers for the network tests. startServer starts the game server with port argument 0
 * and publishes the base URL it reports through the system property that ServerCall reads;
 * stopServer undoes both. restartApp resets the database and static caches so that later reads
 * must come from storage, and loadGameData then repeats the startup data load. await and the Room
 * recorder let a test wait for callbacks that are delivered through the main looper.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvinex.server.GameServerStub;
import com.garvinex.swords.SwApplication;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test fixture for the server jobs: runs the game server stand-in, points ServerCall at it, and
 * simulates an app restart by dropping what a new process would not have: the open database and
 * the in-memory caches.
 */
public final class NetTestSupport {

    public static GameServerStub startServer() throws Exception {
        GameServerStub stub = GameServerStub.start(0);
        // The property is set only after start, because the URL comes from the running server.
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, stub.getBaseUrl());
        return stub;
    }

    public static void stopServer(GameServerStub stub) {
        stub.stop();
        // Clearing the property keeps a later test from pointing ServerCall at a server that has
        // stopped.
        System.clearProperty(ServerCall.SERVER_URL_PROPERTY);
    }

    /** The server stand-in on loopback around each test, as the start command runs it. */
    public static ExternalResource serverRule() {
        return new ExternalResource() {
            private GameServerStub stub;

            @Override
            protected void before() throws Exception {
                stub = startServer();
            }

            @Override
            protected void after() {
                stopServer(stub);
            }
        };
    }

    /** What a new process starts without: the open database and the in-memory copies. */
    public static void restartApp() throws Exception {
        // Fields without a setter are reset by reflection. Renaming one of them fails here with
        // NoSuchFieldException at run time, not at compile time.
        Database.release();
        ((Map<?, ?>) getStatic(SecureStore.class, "cache")).clear();
        ((Map<?, ?>) getStatic(Leaderboard.class, "leaderboardCache")).clear();
        setStatic(MessageFilter.class, "currentUser", null);
        AuthProvider.getInstance().clearAuth();
        setStatic(GameConfigStore.class, "cachedConfig", null);
        NtpClock.cachedSample = null;
        setStatic(Story.class, "storiesLoaded", false);
        GamesSignInManager.resolvingError = false;
        // Enum constants outlive a simulated restart, so each Story constant's shown and unlocked
        // flags are set back to false one by one.
        for (Story story : Story.values()) {
            for (String flag : new String[] { "shown", "unlocked" }) {
                Field f = Story.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.setBoolean(story, false);
            }
        }
    }

    /** The start's data load, SwApplication.initializeCore, with the configuration table's values. */
    public static void loadGameData() throws Exception {
        ConfigTable.handIn();
        SwApplication.initializeCore();
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        // Field.get with a null target reads a static field. On an instance field it throws
        // NullPointerException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Field.set with a null target writes a static field. A Boolean or Long value is unboxed,
        // so setStatic(..., false) also works on primitive fields.
        f.set(null, value);
    }

    /** Records a realtime room join or failure. */
    static class Room extends RoomHandler {
        /**
         * These fields are written by the handler callbacks and polled through await. Both start
         * null, so a null joined means no join has happened yet.
         */
        BattleRoom joined;
        Exception failure;
        public void onRoomMessage(BattleRoom room, ChatMessage msg) { }
        public void onFailed(Exception e) { failure = e; }
        public void onJoinRoom(BattleRoom room) { joined = room; }
        public void onLostConnection(BattleRoom room) { }
    }

    /** Idles the main looper until done holds, for up to 5 s. */
    static void await(Callable<Boolean> done) throws Exception {
        // The deadline uses System.currentTimeMillis, so idling the main looper does not use up
        // the 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the work posted to the main thread, such as the callbacks. The 20 ms
            // sleep gives background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
