/*
 * Upgrade step from 34 to 35 that calls ItemTable.resetXpAndName with the open database and every
 * table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration34To35 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 34;
    }

    @Override
    public int getToVersion() {
        return 35;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        ItemTable.resetXpAndName(database, tables);
    }
}
