package unnamed;

import android.view.View;

/**
 * An FadeAnimator provides fade-out / hold / fade in animation services. The
 * animation itself is not tied to any particular view callback; use whatever you
 * like.
 */
public class FadeAnimator
{
	private static Logger log = new Logger(FadeAnimator.class);

	private float durationSeconds;

	private float initialHoldFraction;

	/**
	 * Fraction from 0 to 1 inclusive of fade.
	 */
	private float fraction;

	/**
	 * Zero means no fade is running; update, isFinished and isRunning all test it.
	 */
	private long startMillis = 0;

	/**
	 * True for fade-in, where the fraction rises from 0 to 1; false counts down from 1.
	 */
	private boolean reversed;

	/**
	 * Creates an animator with "out, hold, in" fade presentation behavior.
	 * <p>
	 * {@link #startFadeIn()} begins the fade-in phase.
	 * <p>
	 * {@link #startFadeOut()} begins the fade-out phase.
	 */
	public FadeAnimator(float durationSeconds)
	{
		this.durationSeconds = durationSeconds;
		this.initialHoldFraction = 0;
	}

	/**
	 * Creates an animator with "out, hold, in" fade presentation behavior which
	 * holds for the initial fraction of the duration.
	 * <p>
	 * {@link #startFadeIn()} begins the fade-in phase.
	 * <p>
	 * {@link #startFadeOut()} begins the fade-out phase after a hold time.
	 */
	public FadeAnimator(float durationSeconds, float initialHoldFraction)
	{
		this.durationSeconds = durationSeconds;
		this.initialHoldFraction = initialHoldFraction;
		log.assertTrue(initialHoldFraction >= 0 && initialHoldFraction <= 1, "initialHoldFraction ", initialHoldFraction);
	}

	/**
	 * Begin fade-in phase, using previously specified duration.
	 */
	public synchronized void startFadeIn()
	{
		this.startMillis = AnimationTimer.getAnimTimeMillis();
		this.fraction = 0;
		this.reversed = true;
	}

	/**
	 * Begin fade-in phase, specifying a new duration.
	 */
	public synchronized void restartFadeIn(float durationSeconds, float initialHoldFraction)
	{
		this.durationSeconds = durationSeconds;
		this.initialHoldFraction = initialHoldFraction;
		log.assertTrue(initialHoldFraction >= 0 && initialHoldFraction <= 1, "initialHoldFraction ", initialHoldFraction);

		this.startMillis = AnimationTimer.getAnimTimeMillis();
		this.fraction = 0;
		this.reversed = true;
	}

	/**
	 * Begin fade-out phase, using previously specified duration.
	 */
	public synchronized void startFadeOut()
	{
		this.startMillis = AnimationTimer.getAnimTimeMillis();
		this.fraction = 1;
		this.reversed = false;
	}

	/**
	 * Begin fade-out phase, specifying a new duration.
	 */
	public synchronized void restartFadeOut(float durationSeconds, float initialHoldFraction)
	{
		this.durationSeconds = durationSeconds;
		this.initialHoldFraction = initialHoldFraction;
		log.assertTrue(initialHoldFraction >= 0 && initialHoldFraction <= 1, "initialHoldFraction ", initialHoldFraction);

		this.startMillis = AnimationTimer.getAnimTimeMillis();
		this.fraction = 1;
		this.reversed = false;
	}

	/**
	 * Stops any fade so that the fraction is 0.
	 */
	public synchronized void setHidden()
	{
		// Leaves reversed and duration as they were.
		this.startMillis = 0;
		this.fraction = 0;
	}

	/**
	 * Stops any fade so that the fraction is 1.
	 * @see #setHidden()
	 * @see #startFadeOut()
	 * @see #startFadeIn()
	 */
	public synchronized void setShown()
	{
		this.startMillis = 0;
		this.fraction = 1.0f;
	}

	/**
	 * Turns off all behavior and sets the fraction to the given value.
	 * @see #setHidden()
	 *
	 * @param fraction must be between 0 and 1 inclusive
	 * @return true if the new fraction differs from the old
	 */
	public synchronized boolean setFraction(float fraction)
	{
		/*
		 * Return true unless setting to the same value while
		 * not time-varying.
		 */
		boolean changed = startMillis != 0   ||   this.fraction != fraction;

		this.startMillis = 0;
		this.fraction = fraction;

		return changed;
	}

	/**
	 * Update drawing alpha as needed, invalidating the view while the fade runs.
	 * @return true while the fade is still running
	 */
	public synchronized boolean update(View view)
	{
		boolean changed = false;
		// While no fade runs, update leaves the fraction alone and returns false.
		if (startMillis != 0)
		{
			// Value from 0..1
			float outFraction = 0.001f * (AnimationTimer.getAnimTimeMillis() - startMillis) / durationSeconds;

			// outFraction is elapsed ms * 0.001 / duration: 500 ms of a 2 s fade gives 0.25.
			if (outFraction < 1)
			{
				changed = true;
			}
			else
			{
				// On the last step changed stays false, so the view is not invalidated and false
				// is returned, though the fraction takes its end value.
				outFraction = 1;
				startMillis = 0;
			}

			/*
			 * Recompute the fade fraction.
			 */
			float postHoldFraction;
			if (outFraction < initialHoldFraction)
			{
				postHoldFraction = 0;
			}
			else
			{
				// Rescales the span after the hold to 0..1: hold 0.2 and outFraction 0.6 give 0.5.
				postHoldFraction = (outFraction - initialHoldFraction) / (1 - initialHoldFraction);
			}

			fraction = reversed? postHoldFraction : 1 - postHoldFraction;
		}

		if (changed)
		{
			view.invalidate();
		}

		return changed;
	}

	public final boolean isFinished()
	{
		return startMillis == 0;
	}

	public final boolean isRunning()
	{
		return startMillis != 0;
	}

	/**
	 * Gets the fade fraction between 0 and 1 inclusive.
	 */
	public final float getFraction()
	{
		return fraction;
	}

	/**
	 * Gets the current fade fraction expressed as an alpha value (0..0xff).
	 */
	public final int getAlpha()
	{
		// 255.999 maps fraction 1 to 255, never 256; fraction 0.5 gives 127.
		return (int) Math.floor(fraction * (255.999f));
	}

	/**
	 * Scales an int by the current alpha/fraction.
	 */
	public final int scaleToFraction(int canonical)
	{
		// Rounds half up: 10 at fraction 0.25 gives 3.
		return Math.round(canonical * getFraction());
	}

	@Override
	public String toString()
	{
		return getFraction() + " of " + durationSeconds;
	}
}
