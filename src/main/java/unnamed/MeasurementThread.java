/*
 * Thread that lowers its own priority to background as run starts, before the task runs.
 */
package unnamed;

class MeasurementThread extends Thread {
	MeasurementThread(Runnable runnable, String name) {
		super(runnable, name);
	}
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		super.run();
	}
}
