/*
 * Upgrade step from 28 to 29 through KeyValueColumns.migrate. Because 29 has no step, onUpgrade
 * then rebuilds every table.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration28To29 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 28;
    }

    @Override
    public int getToVersion() {
        return 29;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        KeyValueColumns.migrate(database, tables);
    }
}
