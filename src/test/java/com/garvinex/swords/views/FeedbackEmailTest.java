package com.garvinex.swords.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.garvinex.swords.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Feedback written in the settings dialog goes out as an email through the one known mail app.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackEmailTest {

    private static ResolveInfo app(String pack) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pack;
        info.activityInfo.name = pack + ".Send";
        return info;
    }

    @Test
    public void feedbackIsSentThroughTheMailApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.example.notes"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, app("com.google.android.gm"));
        SwSettingsView settings = new SwSettingsView(activity);
        activity.setContentView(settings);

        settings.findViewById(R.id.buttonFeedback).performClick();
        ((EditText) settings.findViewById(R.id.feedbackMessage)).setText("The orc is too strong");
        settings.findViewById(R.id.feedbackDone).performClick();

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[] {"feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The orc is too strong\n---\n"));
    }
}
