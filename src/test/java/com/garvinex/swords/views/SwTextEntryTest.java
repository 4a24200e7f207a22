/*
 * Configures a text entry as the screen-name editor, then checks what the sanitizer leaves in the
 * field, which error text and OK state each length or refused name gives, and what the callback
 * receives on OK. The field and OK button are read directly and the error view by id. The entry is
 * kept in a field so tearDown can reach it.
 */
package com.garvinex.swords.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garvinex.swords.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountIds;

@RunWith(RobolectricTestRunner.class)
public class SwTextEntryTest {

    private SwTextEntry entry;
    private TextView error;

    /**
     * Runs even when an assertion fails, so a bad word added here never refuses a name in a later
     * test.
     */
    @After
    public void tearDown() {
        entry.clearBadWords();  // shared by every editor
    }

    /**
     * Setting the text runs cleaning and validation before the checks. The typed text is the
     * assertion message, so a failing case names itself.
     */
    private void type(String text, String expectedError, boolean okEnabled) {
        entry.editText.setText(text);
        assertEquals(text, expectedError, error.getText().toString());
        assertEquals(text, okEnabled, entry.okButton.isEnabled());
    }

    /**
     * The screen-name editor as the map sets it up: typing is cleaned by the name sanitizer, the
     * trimmed text must be 3 to 20 long and not a name the server refused, and OK delivers it trimmed.
     */
    @Test
    public void screenNameIsCleanedCheckedAndDeliveredTrimmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        entry = new SwTextEntry(activity);
        activity.setContentView(entry);
        error = (TextView) entry.findViewById(R.id.editTextError);
        final List<String> submitted = new ArrayList<>();
        // 3 and 20 are the length bounds checked below. The callback records each delivery, and
        // records a cancel as "cancel", so the final list shows exactly what OK produced.
        entry.setConfig(true, R.string.screen_name_hint, R.string.screen_name_label, 3, 20, 10,
                AccountIds.sanitizer, new TextEntryCallback() {
                    @Override public void onTextSubmitted(String text) { submitted.add(text); }
                    @Override public void onCancel() { submitted.add("cancel"); }
                });

        entry.showEditor("");
        assertFalse("nothing entered yet, and no complaint", entry.okButton.isEnabled());
        assertEquals("", error.getText().toString());

        // leading and repeated spaces, other symbols and a third identical letter are dropped
        entry.editText.setText("  Sir   Gaaalahad#$ ");
        // The trailing space survives cleaning and is only removed on delivery.
        assertEquals("Sir Gaalahad ", entry.editText.getText().toString());
        assertTrue(entry.okButton.isEnabled());

        String tooShort = activity.getString(R.string.too_short);
        String tooLong = activity.getString(R.string.too_long);
        String refused = activity.getString(R.string.screen_name_bad_words);
        // With its trailing space "ab " has three characters, yet it is too short, so the length
        // rule counts the trimmed text, which is 2.
        type("ab ", tooShort, false);
        type("abc", "", true);
        // An a plus nineteen 1s is 20 characters, the upper bound; one more digit gives 21 and the
        // too-long error.
        type("a1111111111111111111", "", true);       // 20, repeated digits kept
        type("a11111111111111111111", tooLong, false);

        // a name the server refused is refused whole and in any case, not as a part of a name
        entry.addBadWord("Sir Galahad");
        type("sir GALAHAD ", refused, false);
        type("Sir Galahad the Pure ", "", true);

        entry.okButton.performClick();
        assertFalse("locked while the text is delivered", entry.editText.isEnabled());
        // Runs 500 ms of main-looper work so whatever the click scheduled has happened before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Sir Galahad the Pure"), submitted);
    }
}
