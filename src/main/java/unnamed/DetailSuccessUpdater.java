/*
 * Stores the given version as the last successful detail upload when run.
 */
package unnamed;

final class DetailSuccessUpdater implements Runnable {

	final int value;
	
	DetailSuccessUpdater(int v) { value = v; }
	
	@Override
	public void run() {
		PrefKey.DETAIL_LAST_SUCCESSFUL.writeInt(value);
	}
}
