/*
 * The final upgrade step, from 40 to 41, matching DB_VERSION; it calls PurchaseTable.clearVerify
 * with all table objects.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration40To41 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 40;
    }

    @Override
    public int getToVersion() {
        return 41;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        PurchaseTable.clearVerify(database, tables);
    }
}
