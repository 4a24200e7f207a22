package com.garvinex.swords.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.OwnProcess;
import unnamed.Castle;

/**
 * Starts the launcher through its splash to the world map, then taps a castle the way a user
 * does and checks that its quest panel opens. Frames are drawn the way the GL thread would.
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

        run.toMap(null);
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.INVISIBLE, map.castleFrame.getVisibility());

        Castle target = map.getMapData().getCastles().get(0);
        run.tapCastle(target);
        assertEquals(View.VISIBLE, map.castleFrame.getVisibility());
        assertSame(target, map.zoomedCastle);
    }
}
