/*
 * Gives tests one launched SwMap3D with its SurfaceRenderer and ways to step it. launch prepares
 * the environment and waits for map data; toMap and tapCastle advance by frames; frame, stepUi and
 * whileGlThreadDraws decide how the main looper and the renderer move. launch must come first,
 * because every instance method reads the controller, map and surface it sets. In this class the
 * renderer is drawn from the calling thread, except in whileGlThreadDraws, which draws from a
 * second thread while the action runs. shoot renders any view to a PNG at a fixed 1280 x 720.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvinex.swords.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.BonePose;
import unnamed.Castle;
import unnamed.ConfigTable;
import unnamed.InAppBillingStandIn;
import unnamed.RenderStateCopy;
import unnamed.SurfaceRenderer;

/**
 * The launcher run as a user starts it, shared by the start command and the job tests: the
 * configuration table handed in, the device's owner's Google account and its store app's billing
 * service (the stand-in) in place, as on a phone, the launcher activity started by a tap on its
 * icon, the splash and the first start's story passed to the world map. No GL thread runs on the host, so frames
 * are drawn here as the GL thread would draw them; shoot writes a screen to target/screens/.
 */
public final class MapRun {
    /** The device's Google account, which the game's sign-in signs in. */
    public static final String OWNER = "owner@example.com";

    public final ActivityController<SwMap3D> controller;
    public final SwMap3D map;
    public final SurfaceRenderer surface;
    /**
     * Reused by every frame; its pixels are never read, and drawing into it only advances views
     * that change as they draw.
     */
    private final Canvas screen = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));

    private MapRun(ActivityController<SwMap3D> controller) {
        this.controller = controller;
        this.map = controller.get();
        this.surface = map.getSurface();
    }

    /** Starts the launcher and waits for the startup thread's data load and the map's build. */
    public static MapRun launch() throws Exception {
        ConfigTable.handIn();
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Adds the account only when none exists, so a second launch in the same process does not
        // add a duplicate.
        if (accounts.getAccountsByType("com.google").length == 0) {
            Shadows.shadowOf(accounts).addAccount(new Account(OWNER, "com.google"));
        }
        // Binding to component billing/standin then yields the given binder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("billing", "standin"), new InAppBillingStandIn());
        // The host's media player needs to be told what a data source holds before it plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume.
        MapRun run = new MapRun(Robolectric.buildActivity(SwMap3D.class, launch).setup());
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 50 ms for at most 60 s, idling the main looper so results posted from the
        // startup thread land. On timeout it goes on with no map data instead of failing here.
        while (run.map.getMapData() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The created and changed calls, in the order a GL thread makes them, before any
        // onDrawFrame.
        run.surface.onSurfaceCreated(null, null);
        run.surface.onSurfaceChanged(null, 1280, 720);
        return run;
    }

    /**
     * Passes the splash (3 s) and taps through a story shown on the first start, a page a second
     * (a tap restarts the page's half-second fade), until the map's controls show.
     */
    public MapRun toMap(String storyShot) throws Exception {
        View controls = map.findViewById(R.id.mapControls);
        // At most 400 frames of 50 ms, about 20 s of simulated time; i % 20 == 19 taps the story
        // once every 20 frames, that is once a second.
        for (int i = 0; i < 400 && controls.getVisibility() != View.VISIBLE; i++) {
            frame();
            if (map.storyView.getVisibility() == View.VISIBLE && i % 20 == 19) {
                if (storyShot != null) {
                    shoot(storyShot);
                }
                map.storyView.performClick();
            }
        }
        return this;
    }

    /** One frame as the GL thread draws it, the views drawn as the screen would (the story text's fade advances as it draws), then 50 ms. */
    public void frame() {
        surface.onDrawFrame(null);
        map.getWindow().getDecorView().draw(screen);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Taps a castle where the frame just drawn shows it, as a user does, and draws frames until
     * the castle's quest panel opens (the click waits out the double-click interval, then the
     * camera zooms to the castle).
     */
    public void tapCastle(Castle target) {
        // A copy of the scene's current camera state, so unprojecting uses what the last frame
        // showed.
        RenderStateCopy view = new RenderStateCopy(surface.getRenderer().scene);
        view.snapshot(surface.getRenderer().scene);
        BonePose ray = new BonePose();
        float tapX = -1, tapY = -1;
        // Scans cell centres on an 8-pixel grid, row by row; the first point whose ray hits the
        // castle is tapped, and the outer loop stops once tapX is set.
        for (int y = 4; y < 720 && tapX < 0; y += 8) {
            for (int x = 4; x < 1280; x += 8) {
                view.unprojectRay(x, y, ray);
                if (target.isWithinRange(ray)) {
                    tapX = x;
                    tapY = y;
                    break;
                }
            }
        }
        assertTrue("castle not on screen", tapX >= 0);
        View touch = map.findViewById(R.id.mapController);
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart, with the looper idled between them, make a single short tap.
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, tapX, tapY, 0));
        // Up to 200 frames, 10 s, for the panel to show; there is no assert here if it never does.
        for (int i = 0; i < 200 && map.castleFrame.getVisibility() != View.VISIBLE; i++) {
            frame();
        }
    }

    public void shoot(String name) throws Exception {
        shoot(map.getWindow().getDecorView(), name);
    }

    public static void shoot(View root, String name) throws Exception {
        // Measuring and laying out at exactly 1280 x 720 sizes views that were never attached to a
        // window, such as a dialog's decor.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the shot, so a repeated name overwrites the earlier PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Lets the map run until the update check that it schedules 5 to 20 s after its start has
     * answered (the store's carousel and the battle scene start their listeners from its outcome).
     */
    public MapRun pastUpdateCheck() throws Exception {
        // 20 simulated seconds cover the 5 to 20 s window in which the check is scheduled.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Then waits up to 200 × 50 ms = 10 s of real time for the registry entry under this key
        // to appear, and returns either way.
        for (int i = 0; i < 200 && unnamed.Registry.get(2017638743481057213L) == null; i++) {
            Thread.sleep(50);
        }
        return this;
    }

    /**
     * The renderer that the GL thread of a GL view (such as a viewer's) would call, after the
     * surface calls that thread makes first, for a 1280 x 720 surface.
     */
    public static GLSurfaceView.Renderer glRenderer(GLSurfaceView view) throws Exception {
        // The renderer sits in GLSurfaceView's private mRenderer field, read by reflection.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        return renderer;
    }

    /**
     * Runs the UI thread for the given time one message a millisecond, as a device runs it between
     * frames: a view animation that posts itself again at once (the game-over XP bars) then ends,
     * where idling would run it forever at the same instant.
     */
    public void stepUi(long millis) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (long ms = 0; ms < millis; ms++) {
            // A zero time means nothing is scheduled. A task runs only once its time has come, and
            // at most one runs per simulated millisecond, so a task that reposts itself for now
            // runs once per millisecond instead of looping at one instant.
            if (!looper.getNextScheduledTaskTime().isZero()
                    && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) {
                looper.runOneTask();
            }
            // The clock moves 1 ms per pass whether or not a task ran, so stepUi(500) covers
            // exactly 500 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /**
     * Does what the UI thread does while the GL thread keeps drawing, such as a tap whose handler
     * waits for frames to finish (SurfaceRenderer.stopRendering): frames are drawn meanwhile on a
     * thread of their own, as the GL thread would.
     */
    public void whileGlThreadDraws(Runnable uiAction) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // Draws as fast as it can until done is set, yielding between frames.
        Thread gl = new Thread(() -> {
            while (!done.get()) {
                surface.onDrawFrame(null);
                Thread.yield();
            }
        }, "GLThread");
        gl.start();
        try {
            uiAction.run();
        } finally {
            // Set and joined in finally, so the drawing thread stops even when uiAction throws.
            done.set(true);
            gl.join();
        }
    }
}
