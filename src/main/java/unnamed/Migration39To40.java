/*
 * Upgrade step from 39 to 40; it keeps the chain unbroken, since a missing from-version makes
 * onUpgrade throw.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration39To40 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 39;
    }

    @Override
    public int getToVersion() {
        return 40;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        // version bump only
    }
}
