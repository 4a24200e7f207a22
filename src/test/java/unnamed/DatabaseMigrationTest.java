/*
 * Writes a version-30 game.db by hand, with only the columns each table had by then, and stores a
 * story and a key-value row in it. Opening it through Database then runs every upgrade step from
 * 30 to 41. The asserts check that the tables and columns added along the way are readable and
 * that both old rows survive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    /** The table as it stood at the given schema version: only the columns added by then. */
    private static void createAtVersion(SQLiteDatabase db, DbTable table, int version) {
        // The table name from getTableId is written into the SQL unquoted.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getTableId() + "(");
        String sep = "";
        for (Column col : table.getColumns()) {
            // Columns added after the target version are left out, so each later upgrade step
            // finds its column missing and has to add it, as it would on an older install.
            if (col.addedInVersion <= version) {
                // Each column is written as its name, then its type enum's name, then PRIMARY KEY
                // if it has that flag. sep keeps a comma off the first column.
                sql.append(sep).append(col.name).append(' ').append(col.type.name()).append(col.isPrimaryKey() ? " PRIMARY KEY" : "");
                sep = ", ";
            }
        }
        db.execSQL(sql.append(')').toString());
    }

    @Test
    public void databaseOfSchemaVersion30IsMigratedKeepingItsRows() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        NetTestSupport.restartApp();
        // Removes any game.db left by an earlier test, so the file built below starts empty.
        ctx.deleteDatabase("game.db");
        File file = ctx.getDatabasePath("game.db");
        // The databases directory may not exist yet, and openOrCreateDatabase needs it to write
        // the file.
        file.getParentFile().mkdirs();

        // a game.db written by the version-30 app: no products table, no columns added after 30
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        StoryTable stories = new StoryTable();
        KeyValueColumns keyValues = new KeyValueColumns();
        // No products table is created here, so the 30 to 31 step has to make it.
        for (DbTable t : new DbTable[] { new AwardTable(), new PurchaseTable(), new ItemTable(), new QuestTable(), stories, new LifetimeStats(), keyValues }) {
            createAtVersion(old, t, 30);
        }
        // These table objects write through the raw SQLiteDatabase handed to them, without going
        // through Database.
        stories.setDatabase(old);
        stories.saveStory(new Story2("intro", true, false));
        keyValues.setDatabase(old);
        keyValues.put("ejYxYd2rwq", "track-hash");
        // Stamping version 30 on the file is what makes Database run every step from 31 on when it
        // opens it.
        old.setVersion(30);
        old.close();

        Database db = new Database();
        // 41 is the schema version that Database ends at after the upgrade.
        assertEquals(41, db.getDatabase().getVersion());
        assertTrue("products table made by 30->31", db.getStatTable().isEmpty());
        assertNotNull("purchases read with the verify column of 40->41", db.getTrackTable().loadAll());
        assertNotNull("items read with the xp and regen columns of 34->35 and 36->37", db.getCounterTable().loadAll());
        assertTrue(db.getSlotTable().findStory("intro").shouldBeShown);
        assertEquals("track-hash", db.getPrefTable().findRow("ejYxYd2rwq").value);
    }
}
