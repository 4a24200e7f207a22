package unnamed;

/**
 * Writes one frame, then sets workerDone so advanceFrame lets the frame count move on.
 */
final class CaptureWorker
implements Runnable
{
	/**
	 * The capture worker is started up just to write a single frame to
	 * the target.
	 */

	@Override
	public void run() {
		AnimationTimer.movieWriter.saveScreenshot();
		AnimationTimer.workerDone = true;
	}
}
