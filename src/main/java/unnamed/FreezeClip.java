/*
 * Holds one captured pose and returns it for every time, forever, and refuses blending into it or
 * following it. The pose is a copy of the context's uncooked source pose, optionally replaced by
 * another clip's pose sampled at a delay. The mirror flag comes from the cooked output pose.
 */
package unnamed;

public class FreezeClip extends BoneClip {
  private static final Logger log = new Logger(FreezeClip.class);
  protected Pose pose;


  private boolean swapped;

  public FreezeClip(AnimContext ctx) {
    super("freeze", AnimCategory.FREEZE);
    capture(ctx);
  }

  public FreezeClip(AnimContext ctx, AnimClip other, float delay) {
    super("freeze", AnimCategory.FREEZE);
    capture(ctx);
    // Samples the other clip into the captured copy in place; the stored swapped flag still comes
    // from the context.
    other.poseAtTime(ctx, delay, pose);
  }

  /**
   * No pose is stored, so poseAtTime leaves its output untouched.
   */
  public FreezeClip() {
    super("freeze", AnimCategory.FREEZE);
  }


  protected FreezeClip(AnimContext ctx, String name, AnimCategory category) {
    super(name, category);
    capture(ctx);
  }


  private void capture(AnimContext ctx) {
    pose = ctx.sourcePose.copy();
    swapped = ctx.outPose.swapped;
  }


  @Override
  public boolean isImmutable() {
    return false;
  }


  @Override
  public float getEnd() {
    return Float.POSITIVE_INFINITY;
  }


  @Override
  protected void poseAtTime(AnimContext ctx, float t, Pose outPose) {
    if (pose != null) {
      outPose.set(pose);
    }
  }

  @Override
  protected boolean isSwapped() {
    return swapped;
  }


  @Override
  public boolean canBlendFrom(AnimClip other) {
    return false;
  }


  @Override
  public boolean canFollow(AnimClip other) {
    return false;
  }

}
