/*
 * Writes a 32×32 JPEG at quality 80 into the game's folder and hands it to
 * ShareHelper.saveMediaEntry. The Robolectric shadows then show both an insert against the
 * external images content URI and a media-scanner request for the file's absolute path as
 * image/jpeg.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A screenshot written to the game's folder is entered in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotGalleryTest {

    @Test
    public void savedScreenshotIsEnteredInTheGallery() throws Exception {
        // A real Activity built by Robolectric supplies the content resolver whose insert
        // statements the shadow records.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = new File(StringUtil.getGameDir(), "combat.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }

        ShareHelper.saveMediaEntry(activity, shot, "Victory", "Victory", "Battle 3");

        // The host's media store refuses a row naming a file path; the code then has the media
        // scanner enter the file.
        assertEquals(Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The scanner's saved paths are compared with the absolute path, which is how the file was
        // handed over.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shot.getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/jpeg"));
    }
}
