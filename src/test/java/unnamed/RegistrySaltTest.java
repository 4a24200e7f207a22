/*
 * Checks that the app start leaves a stored id that reads the same on a second read. It also
 * checks that DbTable.hashKey gives the same key for the same input and different keys for "x" and
 * "y".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrySaltTest {
    /** The start (SwApplication.onCreate, run by Robolectric) leaves the device id hash as the DB salt. */
    @Test
    public void startGivesTheDatabaseItsSalt() {
        String salt = StringUtil.getStoredId();
        assertNotNull(salt);
        // Reading decodes the stored entry without using it up.
        assertEquals(salt, StringUtil.getStoredId());
        assertEquals(DbTable.hashKey("x"), DbTable.hashKey("x"));
        assertNotEquals(DbTable.hashKey("x"), DbTable.hashKey("y"));
    }
}
