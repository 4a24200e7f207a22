/*
 * Callback that receives each CSV data row together with the header array.
 */
package unnamed;

public interface CsvRowListener {
    public void onRow(String[] keys, String[] values);

}
