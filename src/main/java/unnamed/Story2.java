/*
 * Represents one row of the stories table: a story name with two flags. A row is built directly or
 * from a cursor, and is turned back into column values with a sig taken from getTypeHash.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

public class Story2 extends Row {
    public String name;
    public boolean shouldBeShown;
    public boolean shown;

    Story2(String name, boolean shouldBeShown, boolean shown) {
        this.name = name;
        this.shouldBeShown = shouldBeShown;
        this.shown = shown;
    }

    Story2(Cursor cursor) {
        name = cursor.getString(StoryTable.idColumn.index);
        // Flags are stored as integers; any nonzero value reads as true, and buildValues writes 1
        // or 0.
        shouldBeShown = cursor.getInt(StoryTable.shouldBeShownColumn.index) != 0;
        shown = cursor.getInt(StoryTable.shownColumn.index) != 0;
    }

    @Override
    public ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put(StoryTable.idColumn.name, name);
        values.put(StoryTable.shouldBeShownColumn.name, shouldBeShown ? 1 : 0);
        values.put(StoryTable.shownColumn.name, shown ? 1 : 0);
        int hash = getTypeHash();
        values.put(StoryTable.sigColumn.name, hash);
        return values;
    }

    @Override
    protected String getTypeName() {
        // The text is the name and both flags joined by StringUtil.joinWithBars.
        return StringUtil.joinWithBars(name, shouldBeShown, shown);
    }

    @Override
    public String toString() {
        return name + ": shouldBeShown " + shouldBeShown + ", shown " + shown;
    }
}
