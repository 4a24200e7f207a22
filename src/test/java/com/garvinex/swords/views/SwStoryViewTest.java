/*
 * Walks a story view through the intro the way a player reads it: each tap must show the next
 * page's text, the done callback must fire after the last page, and the pending flag must be
 * cleared and stay cleared across an app restart.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.garvinex.swords.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.NetTestSupport;
import unnamed.Story;

@RunWith(RobolectricTestRunner.class)
public class SwStoryViewTest {

    /** The intro is pending on the first start (the splash then shows it); read to its end, it is not again, nor after a restart. */
    @Test
    public void introPlaysOnFirstStartOnly() throws Exception {
        NetTestSupport.restartApp();
        assertTrue(Story.hasPending());
        SwStoryView story = new SwStoryView(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards, which a final local boolean could not do.
        final boolean[] done = { false };
        story.setCallback(new DoneCallback() {
            public void onDone() { done[0] = true; }
        });
        TextView text = (TextView) story.findViewById(R.id.storyText);
        String[] pages = Story.INTRO.getTexts();

        story.showNextStory();
        // Starts at 1 because showNextStory already put page 0 up, so the i-th tap must show
        // pages[i].
        for (int i = 1; i < pages.length; i++) {
            story.performClick();
            // The clock moves a second before the draw, so the fade has had time to run when the
            // frame ends it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            text.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));   // a frame ends the fade
            assertEquals(pages[i], text.getText().toString());
        }
        story.performClick();
        assertTrue(done[0]);
        assertFalse(Story.hasPending());

        NetTestSupport.restartApp();
        assertFalse(Story.hasPending());
    }
}
