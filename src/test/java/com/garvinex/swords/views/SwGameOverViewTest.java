/*
 * Builds the game-over view in a bare activity and installs a listener that records each callback
 * by name. It then clicks try again, share and highlights in that order and checks which callbacks
 * they reach.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwGameOverViewTest {

    /** Try again replays the quest and share shares (they were wired to next level and replay). */
    @Test
    public void tryAgainReplaysAndShareShares() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwGameOverView view = new SwGameOverView(activity);
        final List<String> calls = new ArrayList<>();
        // The listener is assigned to the field directly, and onXpAnimationDone records nothing
        // because no click here is expected to lead to it.
        view.gameOverListener = new GameOverListener() {
            public void onReplay() { calls.add("replay"); }
            public void onShare() { calls.add("share"); }
            public void onExit() { calls.add("exit"); }
            public void onDismiss() { calls.add("dismiss"); }
            public void onNextLevel() { calls.add("next"); }
            public void onXpAnimationDone() { }
        };

        view.findViewById(R.id.buttonTryAgain).performClick();
        view.findViewById(R.id.buttonShare).performClick();
        // Highlights is expected to reach onExit, the third entry in the list.
        view.findViewById(R.id.buttonHighlights).performClick();

        // The exact list also proves that next level and dismiss were never called and that no
        // button fired twice.
        assertEquals(Arrays.asList("replay", "share", "exit"), calls);
    }
}
