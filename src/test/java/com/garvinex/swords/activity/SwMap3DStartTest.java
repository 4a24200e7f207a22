package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import unnamed.ConfigTable;
import unnamed.BonePose;
import unnamed.Castle;
import unnamed.RenderStateCopy;
import unnamed.SurfaceRenderer;

/**
 * Starts the launcher through its splash to the world map, then taps a castle the way a user
 * does and checks that its quest panel opens. Frames are drawn the way the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class SwMap3DStartTest {

    private static void frame(SwMap3D map, SurfaceRenderer surface) {
        surface.onDrawFrame(null);
        // The host lays out but never draws the views; the faded story text advances as it draws.
        map.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void launcherShowsMapAfterSplashAndCastleTapOpensQuestPanel() throws Exception {
        ConfigTable.handIn();
        // The host's media player needs to be told what a data source holds before it plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SwMap3D map = Robolectric.buildActivity(SwMap3D.class).setup().get();
        View splash = map.findViewById(R.id.splashScreen);
        View controls = map.findViewById(R.id.mapControls);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // The startup thread loads the game data; the map timer then posts the refresh that
        // builds the map.
        long deadline = System.currentTimeMillis() + 60000;
        while (map.getMapData() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("map not built", map.getMapData());
        assertFalse(map.getMapData().getCastles().isEmpty());

        SurfaceRenderer surface = map.getSurface();
        surface.onSurfaceCreated(null, null);
        surface.onSurfaceChanged(null, 1280, 720);
        // The splash lasts 3 s; a story shown on the first start is tapped through, a page a
        // second (a tap restarts the page's half-second fade).
        for (int i = 0; i < 400 && controls.getVisibility() != View.VISIBLE; i++) {
            frame(map, surface);
            if (map.storyView.getVisibility() == View.VISIBLE && i % 20 == 19) {
                map.storyView.performClick();
            }
        }
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.INVISIBLE, map.castleFrame.getVisibility());

        // Find a screen point over a castle with the projection of the frame just drawn.
        Castle target = map.getMapData().getCastles().get(0);
        RenderStateCopy view = new RenderStateCopy(surface.getRenderer().scene);
        view.snapshot(surface.getRenderer().scene);
        BonePose ray = new BonePose();
        float tapX = -1, tapY = -1;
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
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        touch.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, tapX, tapY, 0));
        // The click waits out the double-click interval, then the camera zooms to the castle.
        for (int i = 0; i < 200 && map.castleFrame.getVisibility() != View.VISIBLE; i++) {
            frame(map, surface);
        }
        assertEquals(View.VISIBLE, map.castleFrame.getVisibility());
        assertSame(target, map.zoomedCastle);
    }
}
