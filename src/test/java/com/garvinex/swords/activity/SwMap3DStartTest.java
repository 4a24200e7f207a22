/*
 * Drives one launch of the map activity through a MapRun helper and checks each stage of its
 * start. Before toMap, the map data must already be built with at least one castle, the splash
 * visible and the controls hidden. After toMap those two visibilities swap, the sign-in must
 * report the MapRun owner id, and no dialog may have been shown. A tap on the first castle must
 * then show the castle frame and record that same castle as the zoomed one.
 */
package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.OwnProcess;
import unnamed.Castle;

/**
 * Starts the launcher through its splash to the world map, the device's Google account signed in
 * to Play Games, then taps a castle the way a user does and checks that its quest panel opens. Frames are drawn the way the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Category(OwnProcess.class)
public class SwMap3DStartTest {

    @Test
    public void launcherShowsMapAfterSplashAndCastleTapOpensQuestPanel() throws Exception {
        MapRun run = MapRun.launch();
        SwMap3D map = run.map;
        View splash = map.findViewById(R.id.splashScreen);
        View controls = map.findViewById(R.id.mapControls);
        assertNotNull("map not built", map.getMapData());
        assertFalse(map.getMapData().getCastles().isEmpty());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // toMap is called with null; the visibility checks that follow are what establish that the
        // map was reached.
        run.toMap(null);
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        // the game's sign-in has signed the device's account in, with no notice
        assertEquals(MapRun.OWNER, map.signInHelper.getPlayerId());
        // getLatestDialog is null only if no dialog was shown during the whole start, so any
        // sign-in prompt or error box fails here.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, map.castleFrame.getVisibility());

        // The first castle is used because the earlier check guarantees the list is not empty.
        Castle target = map.getMapData().getCastles().get(0);
        run.tapCastle(target);
        assertEquals(View.VISIBLE, map.castleFrame.getVisibility());
        // assertSame rather than assertEquals: the map must hold the very Castle object taken from
        // its own map data, not an equal copy.
        assertSame(target, map.zoomedCastle);
    }
}
