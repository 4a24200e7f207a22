/*
 * Upgrade step from 4 to 5 that adds an INTEGER column xInt1 to items; existing rows get NULL in
 * the new column.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration4To5 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 4;
    }

    @Override
    public int getToVersion() {
        return 5;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        database.execSQL("ALTER TABLE items ADD xInt1 INTEGER");
    }
}
