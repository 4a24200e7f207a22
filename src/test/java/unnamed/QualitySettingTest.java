/*
 * Checks that a quality step-down made on low memory persists: at NORMAL, reduceMemoryFootprint
 * must report a change, and after a simulated restart the level reads LOW with NORMAL kept as the
 * notice level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvinex.swords.SwApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QualitySettingTest {

    /** A step down in quality (the low-memory path) is stored and read back after a restart, with the notice of the old level. */
    @Test
    public void reducedQualityIsKeptAfterRestart() throws Exception {
        restart();
        StringUtil.setLowMemoryMode(QualityLevel.NORMAL);
        assertTrue(SwApplication.reduceMemoryFootprint());

        restart();
        assertEquals(QualityLevel.LOW, StringUtil.getLowMemoryMode2());
        assertEquals(QualityLevel.NORMAL, StringUtil.getLowMemoryNotice());
    }

    private static void restart() throws Exception {
        NetTestSupport.restartApp();
        // restartApp leaves StringUtil's cached level alone, so it is cleared here to force a read
        // from storage.
        NetTestSupport.setStatic(StringUtil.class, "cachedLowMemoryMode", null);
    }
}
