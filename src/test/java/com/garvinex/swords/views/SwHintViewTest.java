/*
 * Checks how often a hint may be shown, with each test starting from restartApp. triggerHint
 * returns true when it shows the hint, and OK closes it. The first test checks that a once-only
 * hint stays hidden in the same run and after a restart. The second checks that a hint allowed
 * twice refuses a third showing. hintView gives each new hint view the hand view it needs.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.NetTestSupport;
import unnamed.PrefHelper;
import unnamed.SwHint;

@RunWith(RobolectricTestRunner.class)
public class SwHintViewTest {

    /** A one-time hint dismissed with OK is not shown again, nor after a restart. */
    @Test
    public void hintShowsOnceAndNotAgain() throws Exception {
        NetTestSupport.restartApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwHintView hints = hintView(activity);
        // true means the hint was shown.
        assertTrue(hints.triggerHint(null, SwHint.replayQuestHint));
        hints.findViewById(R.id.buttonOk).performClick();
        assertFalse(hints.isDialogVisible());
        // Asked again in the same run, the same hint must return false.
        assertFalse(hints.triggerHint(null, SwHint.replayQuestHint));

        NetTestSupport.restartApp();
        // A new view after restartApp must still refuse, so the showing was saved rather than only
        // held in the first view.
        assertFalse(hintView(activity).triggerHint(null, SwHint.replayQuestHint));
    }

    /** A hint allowed twice is not shown a third time, though "don't show again" was unchecked. */
    @Test
    public void hintAllowedTwiceStopsAfterTwoShowings() throws Exception {
        NetTestSupport.restartApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwHintView hints = hintView(activity);
        for (int i = 0; i < 2; i++) {
            // Each of the two rounds must show the hint. With the box unchecked, only the count of
            // showings can stop it.
            assertTrue(hints.triggerHint(null, SwHint.mapZoomHint));
            ((CheckBox) hints.findViewById(R.id.checkboxDoNotShowAgain)).setChecked(false);
            hints.findViewById(R.id.buttonOk).performClick();
            // the repeat delay runs on the wall clock: the showing is put long ago
            PrefHelper.setLong("mapZoom_tLastShown", 0);
        }
        // The last-shown time was set to 0 in the final round, so the delay cannot be what blocks
        // this third call.
        assertFalse(hints.triggerHint(null, SwHint.mapZoomHint));
    }

    /** As the combat overlay builds it: the hand comes from the same layout. */
    private static SwHintView hintView(Activity activity) {
        SwHintView hints = new SwHintView(activity);
        // The hand view is set on the field by hand because the hint view is built here outside
        // the combat overlay.
        hints.hand = new SwHandView(activity);
        return hints;
    }
}
