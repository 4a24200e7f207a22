/*
 * Samples a clip stored as per-bone buffered tracks at a fixed frame rate. poseAtTime clamps the
 * time, turns it into two neighbouring frame indices and a blend fraction, and hands them to
 * AnimContext.blendTracks to fill the output pose. Idle-like categories loop forever, and other
 * categories hold their last frame.
 */
package unnamed;

public class BoneClip extends AnimClip {
  private static final Logger log = new Logger(BoneClip.class);


  private final float rate;
  private final int frameCount;
  /**
   * One track per animation bone; their order defines the indices findBone returns and that
   * AnimContext's bone map refers to.
   */
  private final BufferedTrack[] bones;


  public BoneClip(AnimSet animSet, String name, int dataOffset, float rate, int frameCount, BufferedTrack[] bones) {
    super(name, AnimCategory.fromName(name));

    this.rate = rate;
    this.frameCount = frameCount;
    this.bones = bones;
  }


  /** Copy constructor for subclasses. */
  protected BoneClip(BoneClip other) {
    super(other);
    // Shares the track array with the source clip rather than duplicating it.
    this.bones = other.bones;
    this.rate = other.rate;
    this.frameCount = other.frameCount;
  }


  /**
   * Leaves the clip with no tracks, zero rate and zero frames, for subclasses that supply poses
   * another way.
   */
  protected BoneClip(String name, AnimCategory category) {
    super(name, category);
    rate = 0f;
    frameCount = 0;
    bones = null;
  }


  @Override
  public boolean isImmutable() {
    return true;
  }


  public int findBone(String boneName) {
    for (int i = 0; i < bones.length; i++) {
      if (bones[i].name.equals(boneName)) {
        return i;
      }
    }

    log.debug("findBoneIndex() clip has no bone " + boneName);
    // -1 marks a model bone with no track, and blendTracks skips such bones.
    return -1;
  }


  @Override
  protected void poseAtTime(AnimContext ctx, float t, Pose out) {
    if (t < 0) {
      log.warnIf(Math.abs(t) > 0.001, "getPoseAtTime() large -ve t: ", t);
      t = 0f;

    } else if (t > getEnd()) {
      log.checkWarn(t - getEnd() < 0.001, "getPoseAtTime() t ",  t, " much > ", getEnd());
      t = getEnd();
    }

    if (out != null) {
      // ctx.fraction is written only when out is non-null, as is the blended pose below.
      ctx.fraction = t / getDuration();  // 0 <= t <= 1
    }


    // Example: rate 30 and a scaled time of 0.5 s give rawFrame 15.0, so frames 15 and 16 are
    // blended with fraction 0.
    float rawFrame = scaleBySpeed(t) * rate;
    int nearestFrame0 = (int) Math.floor(rawFrame);
    int nearestFrame1 = nearestFrame0 + 1;

    float fraction;

    if (category.isIdleLike) {
      fraction = (rawFrame - nearestFrame0);
      // Looping wrap: with 20 frames, a rawFrame of 25.4 blends frames 5 and 6 at 0.4, and frame
      // 19 blends into frame 0.
      nearestFrame0 %= frameCount;
      nearestFrame1 %= frameCount;

    } else if (nearestFrame1 < frameCount) {
      fraction = (rawFrame - nearestFrame0);

    } else {
      // Past the last frame pair, the final frame is held and blended with itself.
      fraction = 0;
      nearestFrame0 = frameCount - 1;
      nearestFrame1 = frameCount - 1;
    }


    if (out != null) {
      ctx.blendTracks(bones, nearestFrame0, nearestFrame1, fraction, out);
      out.swapped = false;
    }
  }


  @Override
  protected boolean isSwapped() {
    return false;
  }

  @Override
  public float getEnd() {
    // Example: 60 frames at rate 30 and speed 1 end at 2 s, and speed 2 halves that.
    return category.isIdleLike ? Float.POSITIVE_INFINITY : (frameCount / rate) / getSpeed();
  }


  @Override
  public String toString() {
    return category + "-" + name;
  }

}
