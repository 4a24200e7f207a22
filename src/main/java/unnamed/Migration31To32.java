/*
 * Upgrade step from 31 to 32 that calls QuestTable.decrementDefeats with the open database and
 * every table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration31To32 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 31;
    }

    @Override
    public int getToVersion() {
        return 32;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        QuestTable.decrementDefeats(database, tables);
    }
}
