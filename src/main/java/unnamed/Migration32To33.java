/*
 * Upgrade step from 32 to 33 that calls QuestTable.clearTaxFields with the open database and every
 * table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration32To33 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 32;
    }

    @Override
    public int getToVersion() {
        return 33;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        QuestTable.clearTaxFields(database, tables);
    }
}
