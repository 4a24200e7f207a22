/*
 * Upgrade step from 33 to 34 that calls PurchaseTable.updateProductInfo with the open database and
 * every table object.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class Migration33To34 implements DbMigration {

    @Override
    public int getFromVersion() {
        return 33;
    }

    @Override
    public int getToVersion() {
        return 34;
    }

    @Override
    public void migrate(SQLiteDatabase database, DbTable[] tables) {
        PurchaseTable.updateProductInfo(database, tables);
    }
}
