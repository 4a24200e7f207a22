package unnamed;

public class AnimationTimer
{
	/**
	 * Animation capture support: AnimationTimer is the master animation clock.
	 * Independent of its own speedup/slowdown, it can capture frames in bulk.
	 *
	 * When capturing, framerate is determined only by what the frame capturing can
	 * achieve. Animation times are perfectly related to the frame count.
	 *
	 * Animation actions such as moving guys and firing missiles should then
	 * be paced by the animation clock and not the real time.
	 */

	private static final Logger log = new Logger(AnimationTimer.class);

	/*
	 * movieWriter is the movie writer. It is only non-null if capturing in progress.
	 */
	static  FrameRecorder movieWriter;
	private static boolean capturing = false;
	private static boolean workerStarted = false;
	static boolean workerDone = false;

	/*
	 * animTimeMillis is the animation clock while capturing; it is fixed by frame
	 * count. In normal mode the time comes from the scaled uptime clock.
	 */
	private static int frameCount;
	private static long frameStartMillis;
	private static long baseTimeMillis;
	private static long animTimeMillis;
	private static ScaledClock clock = new ScaledClock(1, 0);		// uptime timer
	private static long lastAnimTimeMillis = 0;

	private static boolean fastForward = false;						// initial state
	private static long offsetMillis = 0;							// uptime->anim conversion

	/**
	 * Gets the current animation time in milliseconds. The meaning and logical origin of
	 * this time is not guaranteed to be the same between invocations.
	 *
	 * While capturing, the animation time advances with the captured frame count.
	 * Otherwise, it follows the uptime clock but can run at different
	 * speeds due to speedup.
	 */
	public static long getAnimTimeMillis()
	{
		long animTime;
		if (capturing)
		{
			// While capturing, a frame advances only once at least 100 ms of scaled uptime have
			// passed since the last frame start; calls in between return the same time.
			if (clock.uptimeMillis() - frameStartMillis >= 100)
			{
				advanceFrame();
			}
			animTime = animTimeMillis;
		}
		else
		{
			animTime = clock.uptimeMillis() + offsetMillis;
		}

		/*
		 * Warn if time ever goes backwards.
		 */
		if (animTime < lastAnimTimeMillis)
		{
			log.warn("animTimeMillis -ve dT ", animTime - lastAnimTimeMillis);
		}

		lastAnimTimeMillis = animTime;
		return animTime;
	}

	/**
	 * Frames whose count is a multiple of 3 (0, 3, 6, ...) start one CaptureWorker and hold the
	 * count until it sets workerDone; other frames advance at once.
	 */
	private static synchronized void advanceFrame()
	{
		/*
		 * Every third frame, a frame is captured on a worker thread; the frame
		 * count only advances once that worker has finished.
		 */
		if (frameCount % 3 == 0)
		{
			if (!workerStarted)
			{
				// Cleared before the worker starts so a true left by the previous worker is not
				// taken as this one finishing.
				workerDone = false;
				workerStarted = true;

				new Thread(new CaptureWorker()).start();
			}

			if (workerDone)
			{
				workerStarted = false;
			}
			else
			{
				// throttle down frame rate while worker stays busy
				return;
			}
		}

		++frameCount;
		// Multiply before divide so truncation does not build up: frame 1 is base + 11 ms, frame 9
		// is base + 100 ms.
		animTimeMillis = baseTimeMillis + frameCount * 1000L / 90;
		frameStartMillis = clock.uptimeMillis();
		log.debug("movie frame ", frameCount);
	}

	public static synchronized void startCapture()
	{
		if (capturing)
		{
			log.fail("Already capturing");
			return;
		}

		movieWriter = new FrameRecorder();
		frameStartMillis = clock.uptimeMillis();
		// capturing is still false here, so this reads the normal clock and the captured time
		// starts without a jump.
		animTimeMillis = getAnimTimeMillis();
		baseTimeMillis = animTimeMillis;
		// Zero means the first advanceFrame call captures a frame.
		frameCount = 0;
		capturing = true;

		/*
		 * Record the currently looping sound, if any, at the start of the capture.
		 */
		SoundEffect looping = SoundEffect.getLoopingSound();
		if (looping != null)
		{
			movieWriter.recordSound(looping.name(), 1.0f, 30, SoundAction.PLAYLOOP);
		}
	}

	public static synchronized void stopCapture()
	{
		if (!capturing)
		{
			log.fail("Not capturing");
			return;
		}

		/*
		 * Continue the normal clock from the captured animation time.
		 */
		offsetMillis = animTimeMillis - clock.uptimeMillis();

		// The offset above carries the clock on: anim 5000 ms at uptime 2000 gives 3000, so the
		// next read returns about 5000.
		movieWriter.finish();
		movieWriter = null;
		capturing = false;
	}

	public static boolean isCapturing()
	{
		return capturing;
	}

	/**
	 * Records a sound into the movie while capturing; does nothing otherwise.
	 */
	public synchronized static void playMovie(String resourceName, float volume, SoundAction action)
	{
		if (capturing)
		{
			movieWriter.recordSound(resourceName, volume, 30, action);
		}
	}

	public static float getDefaultCaptureRate()
	{
		// 4700 * 30 / 1000 = 141.0.
		return 4700.0f * 30.0f / 1000.0f;
	}

	/**
	 * Enables or disables world time speedup.
	 */
	public static synchronized void setFastForward(boolean enableFastForward)
	{
		if (fastForward != enableFastForward)
		{
			long before = clock.uptimeMillis();

			ScaledClock scaledClock = new ScaledClock(enableFastForward? 4 : 1, 0);
			long after = scaledClock.uptimeMillis();
			// Offset makes the new clock read the old value at the switch: rate 4 at raw 10000
			// gives 40000, so the offset is -30000.
			scaledClock.offsetMillis = before - after;
			clock = scaledClock;
			fastForward = enableFastForward;
		}
	}
}
