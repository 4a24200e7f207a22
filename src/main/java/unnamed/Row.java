/*
 * Base for records stored in a DbTable: subclasses give a type name and column values, and this
 * class trims values for older schema versions and derives the salted type hash that
 * DbTable.checkRow compares.
 */
package unnamed;

import android.content.ContentValues;

public abstract class Row {

    protected abstract String getTypeName();
    protected abstract ContentValues buildValues();

    /**
     * Removes each column added after version: with version 2, a column whose addedInVersion is 3
     * goes, one at 0 stays; keys are the hashed column names.
     */
    public final ContentValues valuesForVersion(DbTable table, int version) {
        ContentValues cv = buildValues();
        for (Column col : table.getColumns()) {
            if (col.addedInVersion > version) {
                DbTable.log.d("removing ", col, " added in V", col.addedInVersion);
                cv.remove(col.name);
            }
        }
        return cv;
    }

    /**
     * Appends '|' and a Registry value when present; otherwise returns iden unchanged and logs the
     * absence once. A value found after an absence was recorded is logged as wrong order.
     */
    protected final String appendDbti(String iden) {
        String dbti = Registry.takeFirst(8736700117719943692L);
        if (dbti != null) {
            iden += '|' + dbti;
            DbTable.log.errorIf(DbTable.warnedNoDbti, "wrong order");
        } else {
            if (!DbTable.warnedNoDbti) {
                DbTable.log.d("no dbti ", iden);
            }
            DbTable.warnedNoDbti = true;
        }
        return iden;
    }

    protected final int getTypeHash() {
        return DbTable.hashKey(getTypeName());
    }

}
