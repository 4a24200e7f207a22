/*
 * A listener that runs the task's onDone, if set, on success, and clears SwsService.scheduled on
 * both success and failure.
 */
package unnamed;

class SwsCallback implements SwsListener {
	final SwsTask task;

	SwsCallback(SwsTask x0) {
		this.task = x0;
	}

	@Override
	public void onSuccess() {
		if (this.task.onDone != null) {
			this.task.onDone.run();
		}

        SwsService.scheduled.set(false);
	}

	@Override
	public void onFailure() {
        SwsService.scheduled.set(false);
	}
}
