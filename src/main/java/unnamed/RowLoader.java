/*
 * Passes each parsed CSV row to GameItem.createFromRow.
 */
package unnamed;

final class RowLoader implements CsvRowListener {

    @Override
    public void onRow( String[] names, String[] nextLine ) {

        GameItem.createFromRow( names, nextLine );
    }
}
