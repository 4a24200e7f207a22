/*
 * Upgrade step from 36 to 37 that calls ItemTable.resetRegenStart with the open database and every
 * table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration36To37 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 36;
    }

    @Override
    public int getToVersion() {
        return 37;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        ItemTable.resetRegenStart(database, tables);
    }
}
