/*
 * Upgrade step from 30 to 31 that calls ProductTable.createTable with the open database and every
 * table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration30To31 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 30;
    }

    @Override
    public int getToVersion() {
        return 31;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        ProductTable.createTable(database, tables);
    }
}
