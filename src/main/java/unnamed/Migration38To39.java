/*
 * Upgrade step from 38 to 39; it keeps the chain unbroken, since a missing from-version makes
 * onUpgrade throw.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration38To39 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 38;
    }

    @Override
    public int getToVersion() {
        return 39;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        // version bump only
    }
}
