/*
 * One upgrade step from getFromVersion to getToVersion, run inside a transaction.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

interface DbMigration {
    int getFromVersion();
    int getToVersion();
    void migrate(SQLiteDatabase database, DbTable[] tables);
}
