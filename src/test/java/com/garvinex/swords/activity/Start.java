/*
 * Starts the server on loopback, points ServerCall at it, launches the game and saves three
 * screenshots in order. The first is taken before any frame is drawn, the second at each story
 * page while passing to the map, and the last on the map.
 */
package com.garvinex.swords.activity;

import com.garvinex.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ServerCall;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric as a
 * tap on the icon would, with the game server stand-in on loopback, lets the splash finish, and
 * writes a PNG of each screen it reaches to target/screens/. No GL thread runs on the host, so it
 * draws the renderer's frames itself, as the GL thread would (MapRun).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        // Set before launch, so the game's server calls go to this server.
        System.setProperty(ServerCall.SERVER_URL_PROPERTY, server.getBaseUrl());
        try {
            MapRun run = MapRun.launch();
            run.shoot("1-splash");
            // Every story page is saved under "2-story", so only the last page shown remains.
            run.toMap("2-story");
            run.shoot("3-map");
        } finally {
            // Stopped in finally, so a failing step does not leave the server running.
            server.stop();
        }
    }
}
