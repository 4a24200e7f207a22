/*
 * Plays two clips back to back as one clip on a single timeline, with no blend at the seam. Times
 * before the first clip's duration go to the first clip, and later times are shifted into the
 * second. Name, category, base and follow rule come from the second clip; the blend-in rule comes
 * from the first.
 */
package unnamed;

public class NoBlendClip extends AnimClip {
  private static final Logger log = new Logger(NoBlendClip.class);


  private final AnimClip clip0;
  private final AnimClip clip1;
  /**
   * Durations are read once here, so later speed changes in either clip are not reflected.
   */
  private final float clip0Duration;
  private final float totalDuration;


  public NoBlendClip(AnimClip clip0, AnimClip clip1) {
    super(clip1.name, clip1.category);
    log.checkNotNull(clip0, "clip0 null");
    log.checkNotNull(clip1, "clip1 null");
    log.errorIf(clip0.category == AnimCategory.SWORDSWAP, "SwClipNoBlend clip0 unsupported category ", clip0.category);
    this.clip0 = clip0;
    this.clip1 = clip1;
    this.clip0Duration = clip0.getDuration();
    // Example: a 1.0 s clip followed by a 0.5 s clip gives 1.5 s, and t = 1.2 samples the second
    // clip at 0.2 s.
    this.totalDuration = clip0Duration + clip1.getDuration();
  }


  @Override
  public EventTrack getFxChannel() {
    throw new FatalException("getFxChannel not supported for " + this);
  }

  @Override
  public void advanceFx(float t, EventSink sink) {
    // The first clip keeps receiving the full time even after its end; the second clip starts at
    // zero at the seam.
    clip0.advanceFx(t, sink);
    if (t >= clip0Duration) {
      clip1.advanceFx(t - clip0Duration, sink);
    }
  }


  @Override
  public float getEnd() {
    return totalDuration;
  }


  @Override
  public boolean canBlendFrom(AnimClip other) {
    return clip0.canBlendFrom(other);
  }


  @Override
  public boolean canFollow(AnimClip other) {
    return clip1.canFollow(other);
  }


  @Override
  protected void poseAtTime(AnimContext ctx, float t, Pose out) {
    if (t < clip0Duration) {
      clip0.poseAtTime(ctx, t, out);
    } else {
      clip1.poseAtTime(ctx, t - clip0Duration, out);
    }
  }


  @Override
  protected boolean isSwapped() {
    if (clip0.isSwapped() != clip1.isSwapped()) {
      log.warn("shouldBeSwapped discrepancy ", clip0, " vs ", clip1);
    }
    return clip1.isSwapped();
  }


  @Override
  protected AnimClip getBase() {
    return clip1;
  }


  @Override
  public String toString() {
    return clip0.name + "<>" + clip1.name + "(no blend)";
  }

}
