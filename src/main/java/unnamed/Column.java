/*
 * One table column: a name derived by hashing the given camel-case name, its SQL type, its
 * position, and the schema version that added it.
 */
package unnamed;

public class Column {

    public final String name;
    public final ColumnType type;
    public final int index;
    public final int addedInVersion;

    public Column(String camelName, ColumnType type, int index) {
        // The stored name is "C" plus the hex hash, so two camel names with equal hashes collide;
        // DbTable.checkColumnOrder reports that.
        this.name = "C" + Integer.toHexString(Checksum.hashStringToInt(camelName));
        this.type = type;
        this.index = index;
        this.addedInVersion = 0;
    }

    public Column(String camelName, ColumnType type, int index, int addedInVersion) {
        this.name = "C" + Integer.toHexString(Checksum.hashStringToInt(camelName));
        this.type = type;
        this.index = index;
        this.addedInVersion = addedInVersion;
    }

    /**
     * Position 0 alone becomes PRIMARY KEY in DbTable.buildCreateSql.
     */
    public boolean isPrimaryKey() {
        return index == 0;
    }
}
