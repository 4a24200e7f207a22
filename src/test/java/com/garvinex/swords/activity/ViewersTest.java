/*
 * Runs the two GL viewer activities end to end under native graphics on a landscape 1280×720 dp
 * screen. Each test first makes the host look like a device that reports GL ES 2 and has one app
 * that accepts image/jpeg sends. It then builds the viewer and drives its renderer by hand with
 * drawUntilLoaded until the progress bar hides. It finishes with assertShared, which draws one
 * more frame and checks that a send was started. The item viewer is reached from the map's
 * inventory button and flung with synthetic touches; the object viewer is reached by resolving a
 * VIEW intent for a model file copied onto external storage.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvinex.swords.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.OwnProcess;
import unnamed.ConfigTable;
import unnamed.NetTestSupport;

/**
 * The item viewer opened from the running map's inventory (swords) button: a fling to the next
 * sword and back, and its screenshot shared; the object viewer opened by a VIEW intent that the
 * manifest routes to it, and its render shared.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ViewersTest {

    /** The game runs with the server stand-in on loopback, as the start command runs it. */
    @Rule
    public final ExternalResource server = NetTestSupport.serverRule();

    /**
     * Builds a horizontal swipe of three events 10 ms apart at y = 50, with the move at the
     * midpoint: for 600 to 100 the events fall at x 600, 350 and 100 over 20 ms.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** A device reports its GL ES version; the host reports none, so it is set as a device's. */
    private static void reportGlEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        Application app = RuntimeEnvironment.getApplication();
        // From here on the ActivityManager shadow returns this object as the device configuration,
        // which is where the GL ES version is read from.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /** One app that takes shared images (the host has none). */
    private static void installImageShareApp() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.photos";
        app.activityInfo.name = "com.example.photos.Share";
        // Only an ACTION_SEND of type image/jpeg resolves to this app; sends of other types still
        // find nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
    }

    /** Frames as the GL thread would draw them, until the progress bar is down (the model loaded). */
    private static void drawUntilLoaded(GLSurfaceView.Renderer renderer, View progressBar) throws Exception {
        // Caps the wait at 20 seconds of wall-clock time. The loop always draws at least one
        // frame, and since each pass sleeps 20 ms there are at most about 1000 passes.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            renderer.onDrawFrame(null);
            // The idle after each frame lets anything the renderer posted to the UI thread run
            // before the bar's visibility is read.
            ShadowLooper.idleMainLooper();
            // The pause gives the loader thread, which runs apart from the test thread, time to
            // progress between frames.
            Thread.sleep(20);
        } while (progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline);
        // A timeout leaves the bar visible and fails here instead of letting the test go on with
        // an unloaded model.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    /** The share of a capture: the next frame captures it and offers it to the image app. */
    private static void assertShared(android.app.Activity activity, GLSurfaceView.Renderer renderer) {
        // The draw comes before the idle: the frame produces the capture, and the idle runs what
        // it posted, which is what starts the activity read below.
        renderer.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing shared", chooser);
        // A chooser carries the real send in EXTRA_INTENT. If the started intent is the send
        // itself, the extra is null and the started intent is checked directly.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, (send != null ? send : chooser).getAction());
    }

    @Test
    public void swordsButtonOpensItemViewerWhichFlingsToTheNextSwordAndBackAndShares() throws Exception {
        // Both host settings are made before any activity is built.
        reportGlEs2();
        installImageShareApp();
        MapRun run = MapRun.launch().toMap(null);
        run.map.findViewById(R.id.inventoryButton).performClick();
        // getNextStartedActivity only records the intent, so the viewer is built by hand from it
        // below.
        Intent started = shadowOf(run.map).getNextStartedActivity();
        assertEquals(SwItemViewer.class.getName(), started.getComponent().getClassName());
        // The map is paused as the system would pause it when another activity comes to the front.
        run.controller.pause();

        SwItemViewer viewer = Robolectric.buildActivity(SwItemViewer.class, started).setup().get();
        // The renderer is taken from the surface view so the test can draw frames itself.
        GLSurfaceView.Renderer gl = MapRun.glRenderer(viewer.findViewById(R.id.surfaceView));
        TextView name = viewer.findViewById(R.id.itemName);
        // The name is read before any fling, so it can be compared after the swipe forward and
        // again after the swipe back.
        String first = name.getText().toString();
        drawUntilLoaded(gl, viewer.progressBar);
        MapRun.shoot(viewer.getWindow().getDecorView(), "viewer-1-sword");

        View top = viewer.findViewById(R.id.item_viewer_top);
        // A right-to-left swipe on the top area must move to another sword, which shows as a
        // changed name.
        fling(top, 600, 100);
        String second = name.getText().toString();
        assertNotEquals(first, second);
        drawUntilLoaded(gl, viewer.progressBar);
        MapRun.shoot(viewer.getWindow().getDecorView(), "viewer-2-next-sword");
        // The left-to-right swipe steps back, so the name must equal the one read before any
        // fling.
        fling(top, 100, 600);
        assertEquals(first, name.getText().toString());

        viewer.findViewById(R.id.screenshot).performClick();
        assertShared(viewer, gl);
    }

    @Test
    public void viewIntentOnAModelOpensObjectViewerWhichSharesItsRender() throws Exception {
        ConfigTable.handIn();
        reportGlEs2();
        installImageShareApp();
        // A file manager sends a file on the shared storage under its /sdcard path; its texture
        // and the blade's emitter texture lie beside it.
        File sdcard = Environment.getExternalStorageDirectory();
        // The textures directory is made before the copies because Files.copy does not create
        // parent directories, and the two texture copies would fail without it.
        new File(sdcard, "textures").mkdirs();
        for (String name : new String[] {"sword_vs_orc_HiRes.obj", "textures/blade.png", "textures/blade_emitter.png"}) {
            // Files.copy fails if the target already exists, so the storage must start without
            // these files; the source path is relative to the tests' working directory.
            Files.copy(Paths.get("src/main/assets/weapons", name), new File(sdcard, name).toPath());
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/sword_vs_orc_HiRes.obj"), "*/*");
        // The system picks the activity by the manifest's filter.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Resolving through the package manager checks the manifest's intent filter itself, not
        // just that the activity class exists.
        assertEquals(SwObjectViewer.class.getName(), target.activityInfo.name);

        SwObjectViewer viewer = Robolectric.buildActivity(SwObjectViewer.class, view).setup().get();
        // The bar is still up right after setup, which shows the model is not loaded during
        // creation.
        assertEquals(View.VISIBLE, viewer.progressBar.getVisibility());
        // The model loads on a loader thread; frames run until the renderer reports it loaded.
        GLSurfaceView.Renderer gl = MapRun.glRenderer(viewer.findViewById(R.id.surfaceView));
        drawUntilLoaded(gl, viewer.progressBar);
        MapRun.shoot(viewer.getWindow().getDecorView(), "viewer-3-object");

        // Sharing uses the same next-frame capture as the item viewer, so assertShared covers both
        // viewers.
        viewer.findViewById(R.id.shareButton).performClick();
        assertShared(viewer, gl);
    }
}
