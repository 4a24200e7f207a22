/*
 * Holds an alpha-red-green-blue color as floats and, through Tween, animates it between two
 * colors. start records both ends and the clock time, and each Tween.advance calls interpolate
 * with the elapsed fraction. setRgb and copyFrom call markDirty, which stops any transition in
 * progress.
 */
package unnamed;

/**
 Simple color interpolator.
 */

public final class ColorTween extends Tween {
  public float a = 1;
  public float b = 0,
  g = 0, r = 0;

  private float startA, startR, startG, startB;
  private float endA, endR, endG, endB;


  @Override
  protected void interpolate(float t) {
    // Linear blend: at t = 0.25, each channel is three quarters of the start value plus one
    // quarter of the end value.
    float u = 1 - t;
    a = startA * u + endA * t;
    r = startR * u + endR * t;
    g = startG * u + endG * t;
    b = startB * u + endB * t;
  }


  public ColorTween() {}


  public ColorTween(float rr, float gg, float bb) {
    a = 1;
    r = rr;
    g = gg;
    b = bb;
  }


  public ColorTween(int argb) {
    set(argb);
  }


  @Override
  public Tween copy() {
    return copyColor();
  }


  @Override
  public Object clone() {
    return copyColor();
  }


  public ColorTween copyColor() {
    // All fields are primitives, so the field-by-field clone gives an independent color that
    // includes the tween's timing.
    return (ColorTween) super.copy();
  }


  // in range [0..1]
  public void setRgb(float r, float g, float b) {
    a = 1;
    this.r = r;
    this.g = g;
    this.b = b;
    markDirty();
  }


  public void copyFrom(ColorTween other) {
    a = other.a;
    r = other.r;
    g = other.g;
    b = other.b;
    markDirty();
  }


  public void set(int argb) {
    // Each channel is one byte scaled to 0..1: 0xFF804000 gives a = 1, r ≈ 0.502, g ≈ 0.251 and b
    // = 0.
    a = ((argb >> 24) & 0xFF) / 255f;
    r = ((argb >> 16) & 0xFF) / 255f;
    g = ((argb >> 8) & 0xFF) / 255f;
    b = ((argb) & 0xFF) / 255f;
  }


  public void start(GameClock clock, float duration, float oldA, float oldR, float oldG, float oldB, float newA, float newR, float newG, float newB) {
    super.start(clock, duration);

    startA = oldA;
    startR = oldR;
    startG = oldG;
    startB = oldB;

    endA = newA;
    endR = newR;
    endG = newG;
    endB = newB;
  }


  public void start(GameClock clock, float duration, ColorTween oldColor, ColorTween newColor) {
    start(clock, duration, oldColor.a, oldColor.r, oldColor.g, oldColor.b, newColor.a, newColor.r, newColor.g, newColor.b);
  }


  public boolean isWhite() {
    // Alpha is ignored; red, green and blue must each exceed 0.99.
    return (r > 0.99f) & (g > 0.99f) & (b > 0.99f);
  }


  @Override
  public String toString() {
    return "(" + r + ", " + g + ", " + b + ")";
  }

}
