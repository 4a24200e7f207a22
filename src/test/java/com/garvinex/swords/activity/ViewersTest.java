package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.ConfigTable;

/**
 * The item viewer opened from the map's inventory button, with a fling to the next sword, and the
 * object viewer opened by a VIEW intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    /** A device reports its GL ES version; the host reports none, so it is set as a device's. */
    private static void reportGlEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @Test
    public void inventoryOpensSwordViewerAndFlingShowsNextSword() throws Exception {
        ConfigTable.handIn();
        reportGlEs2();
        SwMap3D map = Robolectric.buildActivity(SwMap3D.class).setup().get();
        map.findViewById(R.id.inventoryButton).performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SwItemViewer.class.getName(), started.getComponent().getClassName());
        assertEquals("blades", started.getStringExtra("category"));

        SwItemViewer viewer = Robolectric.buildActivity(SwItemViewer.class, started).setup().get();
        TextView name = viewer.findViewById(R.id.itemName);
        CharSequence first = name.getText().toString();
        fling(viewer.findViewById(R.id.item_viewer_top), 600, 100);
        assertNotEquals(first, name.getText().toString());
    }

    @Test
    public void viewIntentOnAssetModelOpensObjectViewerWithModelLoaded() throws Exception {
        ConfigTable.handIn();
        reportGlEs2();
        // A file manager sends a file on the shared storage under its /sdcard path; its texture
        // and the blade's emitter texture lie beside it.
        File sdcard = Environment.getExternalStorageDirectory();
        new File(sdcard, "textures").mkdirs();
        for (String name : new String[] {"sword_01_HiRes.obj", "textures/blade.png", "textures/blade_emitter.png"}) {
            Files.copy(Paths.get("src/main/assets/weapons", name), new File(sdcard, name).toPath());
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/sword_01_HiRes.obj"));
        SwObjectViewer viewer = Robolectric.buildActivity(SwObjectViewer.class, view).setup().get();
        assertEquals(View.VISIBLE, viewer.progressBar.getVisibility());
        // The model loads on a loader thread; frames run as the GL thread would until the
        // renderer reports it loaded.
        long deadline = System.currentTimeMillis() + 20000;
        while (viewer.progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < deadline) {
            viewer.modelRenderer.drawFrame();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(View.INVISIBLE, viewer.progressBar.getVisibility());
    }
}
