/*
 * Upgrade step from 27 to 28 that calls QuestTable.clearVictoryCredits with the open database and
 * every table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration27To28 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 27;
    }

    @Override
    public int getToVersion() {
        return 28;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        QuestTable.clearVictoryCredits(database, tables);
    }
}
