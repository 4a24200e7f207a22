/*
 * Upgrade step from 26 to 27 that calls QuestTable.clearDefeatsSinceVictory with the open database
 * and every table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration26To27 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 26;
    }

    @Override
    public int getToVersion() {
        return 27;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        QuestTable.clearDefeatsSinceVictory(database, tables);
    }
}
