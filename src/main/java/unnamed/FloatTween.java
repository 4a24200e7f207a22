/*
 * Animates one float between two values. start records the ends and the clock time, Tween.advance
 * drives interpolate with the elapsed fraction, and setValue or copyFrom cancel any transition
 * through markDirty.
 */
package unnamed;

public class FloatTween extends Tween {
  public float value = 1f;

  private float startValue;
  private float endValue;


  @Override
  protected void interpolate(float t) {
    // Example: going from 2 to 4, t = 0.5 gives 3.
    value = startValue * (1 - t) + endValue * t;
  }


  public FloatTween() {}

  public FloatTween(float value) {
    this.value = value;
  }


  @Override
  public Tween copy() {
    return copyValue();
  }


  @Override
  public Object clone() {
    return copyValue();
  }


  public FloatTween copyValue() {
    return (FloatTween) super.copy();
  }


  public void setValue(float value) {
    this.value = value;
    markDirty();
  }


  public void copyFrom(FloatTween other) {
    value = other.value;
    markDirty();
  }


  public void start(GameClock clock, float duration, float oldValue, float newValue) {
    super.start(clock, duration);

    startValue = oldValue;
    endValue = newValue;
  }


  @Override
  public String toString() {
    return "v=" + value;
  }

}
