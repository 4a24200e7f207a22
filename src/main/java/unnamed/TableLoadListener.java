/*
 * For each CSV row, parses column 0 as an int key and passes it, with column 1 and the shared
 * list, to AppConstants.store.
 */
package unnamed;

import java.util.ArrayList;

final class TableLoadListener implements CsvRowListener {
	final ArrayList m;

	TableLoadListener(ArrayList m) {
		this.m = m;
	}

	@Override
	public void onRow(String[] cols, String[] values) {
		final int key = Integer.parseInt(values[0]);
		AppConstants.store(m, key, values[1]);
	}
}
