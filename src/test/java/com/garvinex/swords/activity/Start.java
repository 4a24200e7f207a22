package com.garvinex.swords.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garvinex.server.GameServerStub;
import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import unnamed.ConfigTable;
import unnamed.ServerCall;
import unnamed.SurfaceRenderer;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric as a
 * tap on the icon would, with the game server stand-in on loopback, lets the splash finish, and
 * writes a PNG of each screen it reaches to target/screens/. No GL thread runs on the host, so it
 * draws the renderer's frames itself, as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ConfigTable.handIn();
        GameServerStub server = GameServerStub.start(0);
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, server.getBaseUrl());
        // The host's media player needs to be told what a data source holds before it plays it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SwMap3D map = Robolectric.buildActivity(SwMap3D.class, launch).setup().get();
            shoot(map.getWindow().getDecorView(), "1-splash");

            long deadline = System.currentTimeMillis() + 60000;
            while (map.getMapData() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            SurfaceRenderer surface = map.getSurface();
            surface.onSurfaceCreated(null, null);
            surface.onSurfaceChanged(null, 1280, 720);
            View controls = map.findViewById(R.id.mapControls);
            Canvas screen = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 400 && controls.getVisibility() != View.VISIBLE; i++) {
                surface.onDrawFrame(null);
                // The host never draws the views itself; the story text's fade advances as it draws.
                map.getWindow().getDecorView().draw(screen);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                // A page a second: a tap restarts the page's half-second fade.
                if (map.storyView.getVisibility() == View.VISIBLE && i % 20 == 19) {
                    shoot(map.getWindow().getDecorView(), "2-story");
                    map.storyView.performClick();
                }
            }
            shoot(map.getWindow().getDecorView(), "3-map");
        } finally {
            server.stop();
        }
    }

    private static void shoot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
