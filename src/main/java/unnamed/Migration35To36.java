/*
 * Upgrade step from 35 to 36 that calls QuestTable.clearRaid with the open database and every
 * table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration35To36 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 35;
    }

    @Override
    public int getToVersion() {
        return 36;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        QuestTable.clearRaid(database, tables);
    }
}
