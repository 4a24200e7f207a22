/*
 * Builds an InterstitialAdManager on a bare activity and watches its private interstitial field
 * through reflection. Calling showAd with nothing loaded returns false and starts a request.
 * Idling the main looper lets that request end with no fill, which clears the field. The next
 * showAd then makes a new request.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Asking to show an interstitial starts a load; with no fill nothing is shown, the game goes on,
 * and the next ask starts a new load.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * Reads the private interstitial field, which holds the request in flight and is null when
     * there is none.
     */
    private static Object ad(InterstitialAdManager ads) throws Exception {
        Field f = InterstitialAdManager.class.getDeclaredField("interstitial");
        f.setAccessible(true);
        return f.get(ads);
    }

    @Test
    public void noFillShowsNothingAndTheNextAskLoadsAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager ads = new InterstitialAdManager(activity);

        assertFalse("nothing loaded yet", ads.showAd());
        Object first = ad(ads);
        assertNotNull("an ad was asked for", first);

        // Running the looper's queued tasks delivers the load failure, so the field is checked
        // only after this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no fill drops the request", ad(ads));

        assertFalse(ads.showAd());
        // Getting a different object shows that a new request was made rather than the old one
        // being kept.
        assertNotSame(first, ad(ads));
        assertNotNull(ad(ads));
    }
}
