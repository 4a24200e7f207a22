package unnamed;

/**
 * Base class for a single (interpolated) value that presents as a smooth transition from start to end value
 * over a sequence of discrete calls.
 * <p>
 * All interpolating values are treated as durationed (i.e. the end and duration are known at start) hence an isActive
 * property is also available.
 */

public abstract class Tween implements Cloneable {
  private float duration;
  /**
   * -1 marks an idle tween; a start time that itself equals -1 would read as idle.
   */
  private float startTime = -1f;  // seconds


  @Override
  public Object clone() {
    return copy();
  }


  public final void markDirty() {
    startTime = -1;
  }


  protected final void start(GameClock clock, float duration) {
    this.startTime = clock.getWorldTime();
    this.duration = duration;
  }


  public boolean isActive() {
    return startTime != -1;
  }


  public Tween copy() {
    Tween newTween = null;
    try {
      // Shallow copy, so a running tween's start time and endpoints carry over to the copy.
      newTween = (Tween) super.clone();
    } catch (CloneNotSupportedException ignore) {
    }
    return newTween;
  }


  protected abstract void interpolate(float t);


  public final boolean advance(GameClock clock) {
    if (startTime != -1) {
      // Zero duration gives an infinite or NaN fraction; infinity ends at once, but NaN fails the
      // check and stays active.
      float fraction = (clock.getWorldTime() - startTime) / duration;
      if (fraction >= 1) {
        startTime = -1;
        // Clamped so the final call lands exactly on the end value.
        fraction = 1;
      }
      interpolate(fraction);
    }
    return startTime != -1;
  }
}
