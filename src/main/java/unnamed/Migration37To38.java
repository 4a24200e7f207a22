/*
 * Upgrade step from 37 to 38; it keeps the chain unbroken, since a missing from-version makes
 * onUpgrade throw.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration37To38 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 37;
    }

    @Override
    public int getToVersion() {
        return 38;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        // version bump only
    }
}
