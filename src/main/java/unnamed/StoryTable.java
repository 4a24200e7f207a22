/*
 * Defines the stories table and its four columns, and saves, loads and looks up Story2 rows by
 * name. Each row read from a cursor passes through checkRow with the sig column before it is
 * returned.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class StoryTable extends DbTable {
    private static Logger log = new Logger(StoryTable.class);

    /**
     * The third argument is the position Story2 reads from the cursor, and it matches each
     * column's place in columns.
     */
    static Column idColumn = new Column("_id", ColumnType.TEXT, 0);
    static Column sigColumn = new Column("sig", ColumnType.INTEGER, 1);
    static Column shouldBeShownColumn = new Column("shouldBeShown", ColumnType.INTEGER, 2);
    static Column shownColumn = new Column("shown", ColumnType.INTEGER, 3);
    private static Column[] columns = {
            idColumn, sigColumn, shouldBeShownColumn, shownColumn
    };

    @Override
    protected Row readRow(Cursor c) {
        return readStory(c);
    }

    @Override
    protected Column[] getColumns() {
        return columns;
    }

    @Override
    protected String getName() {
        return "stories";
    }

    public void saveStory(Story2 story) {
        updateStory2(story.name, story.shouldBeShown, story.shown);
    }

    /**
     * A new Story2 is built from the values so that buildValues, including its sig, reflects them;
     * replaceOrThrow replaces any existing row with the same _id.
     */
    private void updateStory2(String name, boolean shouldBeShown, boolean shown) {
        Story2 story = new Story2(name, shouldBeShown, shown);
        ContentValues values = story.buildValues();
        log.d("updateStory ", story);
        long result = db.replaceOrThrow(getTableId(), null, values);
        // The result is compared with -1 to choose which message is logged.
        if (result != -1L) {
            log.e("updateStory() ", story);
        }
        else {
            log.n("updateStory() failed " + story);
        }
    }

    protected Story2 readStory(Cursor c) {
        Story2 story = new Story2(c);
        return (Story2)checkRow(log, story, c, sigColumn);
    }

    @Override
    public ArrayList<Story2> loadAll() {
        return (ArrayList<Story2>)super.loadAll();
    }

    public Story2 findStory(String name) {
        // Selects the row whose _id equals name, with name passed as a bound argument.
        Cursor c = db.query(getTableId(), getColumnNames(), idColumn.name + "=?", new String[]{name}, null, null, null, null);
        Story2 story;

        try {
            if (c.moveToNext()) {
                story = readStory(c);
            }
            else {
                story = null;
            }
            if (story != null) {
                return story;
            }
            // When no row is stored, a default Story2 with both flags false is returned; it is not
            // written to the table.
            return new Story2(name, false, false);
        }
        finally {
            // The cursor is closed on every path, including when readStory throws.
            if (c != null) {
                c.close();
            }
        }
    }
}
