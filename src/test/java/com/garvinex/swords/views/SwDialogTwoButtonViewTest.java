/*
 * Shows a three-button dialog inside a bare activity, records which callback runs, and checks that
 * the middle button fires confirm alone and hides the dialog.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class SwDialogTwoButtonViewTest {

    /** The middle button of a three-button dialog closes it and confirms; it does not accept like OK. */
    @Test
    public void middleButtonConfirms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwDialogTwoButtonView dialog = new SwDialogTwoButtonView(activity);
        // Setting the view as the activity's content attaches it to a window before the dialog is
        // shown and its button clicked.
        activity.setContentView(dialog);
        final List<String> calls = new ArrayList<>();
        // The first argument is passed as null; the three framework string ids at the end supply
        // button labels, so no app strings are needed.
        dialog.showThreeButtonDialog(null, "Leave the raid?", new ExtendedDialogCallback() {
            public void accept() { calls.add("accept"); }
            public void cancel() { calls.add("cancel"); }
            public void confirm() { calls.add("confirm"); }
        }, android.R.string.ok, android.R.string.cancel, android.R.string.untitled);
        assertTrue(dialog.isDialogVisible());

        dialog.findViewById(R.id.buttonMid).performClick();

        // Comparing the whole list proves confirm ran exactly once and neither accept nor cancel
        // ran with it.
        assertEquals(Arrays.asList("confirm"), calls);
        assertFalse(dialog.isDialogVisible());
    }
}
