/*
 * Follows an achievement from play to share. Kills are counted and the achievement sets are read
 * back. The package manager is given one activity that handles image/jpeg sends, and the share
 * helper is called with a bitmap. The started intent is then taken from the activity's shadow, and
 * its action, type, target package, subject, text and stream are checked, down to the picture file
 * being nonempty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Ten kills earned in play make the first kill achievement unlockable (recorded locally until the
 * next Play Games sync); sharing it writes its picture and sends an image share to the one app
 * that takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementShareTest {

    @Test
    public void earnedAchievementIsRecordedAndItsShareSendsTheImage() {
        AchievementManager.addEnemiesKilled(10);
        assertTrue(AchievementManager.getCompletableAchievements().contains(GameAchievement.KILL_10_ENEMIES));
        assertFalse(AchievementManager.getCompletableAchievements().contains(GameAchievement.KILL_100_ENEMIES));
        // The hundred-kill achievement is in the dirty set without being completable, so progress
        // alone puts an achievement there.
        assertTrue(AchievementManager.getDirtyAchievements().contains(GameAchievement.KILL_100_ENEMIES));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.photos";
        app.activityInfo.name = "com.example.photos.Share";
        // With this single resolve info registered, the sent intent names its package below, so
        // the helper addresses the one app that resolves.
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);

        ShareHelper.shareUnlock(activity, GameAchievement.KILL_10_ENEMIES,
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals("com.example.photos", sent.getPackage());
        assertEquals("Swords achievement", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Share achievement"));
        // The host's media store refuses a row naming a file path, so the code shares the file's own URI.
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI carries a plain file path, so it opens directly as a File.
        File picture = new File(image.getPath());
        assertTrue(picture.getName().startsWith("achievement.") && picture.length() > 0);
    }
}
