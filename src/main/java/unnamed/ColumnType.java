/*
 * SQL storage types; DbTable writes the constant's name directly into CREATE and ALTER statements.
 */
package unnamed;

public enum ColumnType {
    INTEGER,
    TEXT,
    REAL,
    BLOB
}
