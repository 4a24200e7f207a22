package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {

    private GameServerStub server;

    /** Completes with the results, or with the ServiceException. */
    static final class Result<T> extends CompletableFuture<Collection<T>> implements ResultCallback<T> {
        @Override public void onSuccess(Collection<T> results) { complete(results); }
        @Override public void onError(ServiceException error) { completeExceptionally(error); }

        ServiceException error() throws Exception {
            try {
                get(30, TimeUnit.SECONDS);
            } catch (java.util.concurrent.ExecutionException e) {
                return (ServiceException) e.getCause();
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        NetTestSupport.restartApp();
        server = NetTestSupport.startServer();
        NetTestSupport.signIn("G:100000000001");
    }

    @After
    public void tearDown() {
        NetTestSupport.stopServer(server);
    }

    private SwServerUser createPlayer() throws Exception {
        Result<SwServerUser> created = new Result<>();
        MessageFilter.fetchCurrentUser(false, created);
        SwServerUser user = created.get(30, TimeUnit.SECONDS).iterator().next();
        // The call's slot is freed just after its success callback; a user's next save comes later.
        while (MessageFilter.INSTANCE.activeCalls.get() > 0) {
            Thread.sleep(10);
        }
        return user;
    }

    @Test
    public void firstStartCreatesThePlayerOnTheServerAndCachesIt() throws Exception {
        assertNull(MessageFilter.getCurrentUser());

        SwServerUser user = createPlayer();

        assertEquals("G:100000000001", user.getAccountId());
        assertNotNull("server assigned a public id", user.getPublicId());
        assertTrue(server.getUser("G:100000000001").contains("G:100000000001@example.com"));
        // cached: it survives a restart without asking the server again
        server.stop();
        NetTestSupport.restartApp();
        assertEquals(user.getPublicId(), MessageFilter.getCurrentUser().getPublicId());
        assertEquals("G:100000000001", MessageFilter.getCurrentAccountId());
    }

    @Test
    public void refusedScreenNameIsRejectedAndAGoodOneSaved() throws Exception {
        createPlayer();

        // the screen-name editor edits a copy of the current user and saves it
        SwServerUser user = MessageFilter.getCurrentUser();
        user.setScreenName("Idiot King");
        Result<SwServerUser> refused = new Result<>();
        MessageFilter.saveUser(user, false, refused);
        assertEquals(ErrorCause.SERVER_STRING_REJECTED, refused.error().cause);
        assertNull(MessageFilter.getCurrentUser().getScreenName());

        user.setScreenName("Sir Galahad");
        Result<SwServerUser> saved = new Result<>();
        MessageFilter.saveUser(user, false, saved);
        assertNull(saved.error());
        assertEquals("Sir Galahad", MessageFilter.getCurrentUser().getScreenName());
        assertTrue(server.getUser("G:100000000001").contains("Sir Galahad"));
    }

    @Test
    public void withoutSignInNoAccountIsCreated() throws Exception {
        NetTestSupport.setStatic(AuthProvider.class, "instance", new NoAuthProvider());
        Result<SwServerUser> created = new Result<>();
        MessageFilter.fetchCurrentUser(true, created);
        assertEquals(ErrorCause.CLIENT_AUTH_UNAVAILABLE, created.error().cause);
        assertNull(MessageFilter.getCurrentUser());
    }
}
