/*
 * Runs the app against a fresh GameServerStub. Before each test the app is restarted and the
 * server started; after it the server is stopped and Play services are made available again,
 * because the last test turns them off through a static setting. The tests cover the first start
 * creating and caching the account, the profile button's screen-name flow driven frame by frame,
 * and the auth error when no Google account can sign in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garvinex.common.json.SwServerUser;
import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;
import com.garvinex.swords.activity.MapRun;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics and a fixed 1280×720 landscape mdpi configuration make the drawn frames real
 * pixels at a fixed size.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ServerAccountTest {

    private GameServerStub server;

    /** Completes with the results, or with the ServiceException. */
    static final class Result<T> extends CompletableFuture<Collection<T>> implements ResultCallback<T> {
        @Override public void onSuccess(Collection<T> results) { complete(results); }
        @Override public void onError(ServiceException error) { completeExceptionally(error); }

        /**
         * Waits at most 30 s and returns null when the call succeeded. A longer wait throws
         * TimeoutException, which fails the test.
         */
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
    }

    @After
    public void tearDown() {
        NetTestSupport.stopServer(server);
        GooglePlayServicesUtil.setAvailable(true);
    }

    /** The start signs the device's Google account in and makes the player's account on the server. */
    @Test
    public void firstStartCreatesThePlayerOnTheServerAndCachesIt() throws Exception {
        MapRun.launch();
        // Waits until the user is known and no server calls are in flight, so the server's record
        // is complete before it is checked.
        NetTestSupport.await(() -> MessageFilter.getCurrentUser() != null && MessageFilter.INSTANCE.activeCalls.get() == 0);
        SwServerUser user = MessageFilter.getCurrentUser();

        assertTrue(user.getAccountId(), AccountIds.isAccountId(user.getAccountId()));
        assertNotNull("server assigned a public id", user.getPublicId());
        assertTrue(server.getUser(user.getAccountId()).contains(MapRun.OWNER));
        // cached: it survives a restart without asking the server again
        server.stop();
        NetTestSupport.restartApp();
        assertEquals(user.getPublicId(), MessageFilter.getCurrentUser().getPublicId());
        assertEquals(user.getAccountId(), MessageFilter.getCurrentAccountId());
    }

    /** Draws the map's frames until the view shows or hides, as the server's answers arrive. */
    private static void await(MapRun run, View view, boolean shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (view.isShown() != shown) {
            // Fails after 10 s. Each pass draws one frame, so queued answers get handled, and then
            // sleeps 20 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            run.frame();
            Thread.sleep(20);
        }
    }

    /**
     * The map's profile button fetches the player and opens the screen-name editor; a name with a
     * word the server refuses brings the bad-words notice and the editor again, and a good name is
     * saved on the server.
     */
    @Test
    public void profileButtonEditsTheScreenNameARefusedOneIsReofferedAndAGoodOneSaved() throws Exception {
        MapRun run = MapRun.launch().toMap(null);
        run.map.findViewById(R.id.profileButton).performClick();
        View editor = run.map.findViewById(R.id.screenNameView);
        await(run, editor, true);
        run.shoot("profile-1-screen-name");
        EditText name = (EditText) editor.findViewById(R.id.editTextShort);

        // The server refuses this name. The name stays in the field, and the OK button is then
        // disabled for that same text.
        name.setText("Idiot King");
        editor.findViewById(R.id.editTextOk).performClick();
        View dialog = run.map.findViewById(R.id.dialogView);
        await(run, dialog, true);
        run.shoot("profile-2-name-refused");
        // The refused name is not stored, so the user still has no screen name.
        assertNull(MessageFilter.getCurrentUser().getScreenName());
        dialog.findViewById(R.id.buttonOk).performClick();
        await(run, editor, true);
        assertEquals("Idiot King", name.getText().toString());
        assertFalse("the refused name is refused again here", editor.findViewById(R.id.editTextOk).isEnabled());

        name.setText("Sir Galahad");
        editor.findViewById(R.id.editTextOk).performClick();
        // The editor hides once the server has accepted the name.
        await(run, editor, false);
        assertEquals("Sir Galahad", MessageFilter.getCurrentUser().getScreenName());
        assertTrue(server.getUser(MessageFilter.getCurrentAccountId()).contains("Sir Galahad"));
    }

    /** Without Play services no games account signs in, so none is selected and no account is made. */
    @Test
    public void withoutPlayServicesNoAccountIsCreated() throws Exception {
        // Play services are turned off before the launch, so the start already sees them missing.
        GooglePlayServicesUtil.setAvailable(false);
        MapRun.launch();
        Result<SwServerUser> created = new Result<>();
        MessageFilter.fetchCurrentUser(false, created);
        assertEquals(ErrorCause.CLIENT_AUTH_NO_ACCOUNT_SELECTED, created.error().cause);
        assertNull(MessageFilter.getCurrentUser());
    }
}
