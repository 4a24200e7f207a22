/*
 * Freezes the current pose, then over half a second, scaled by speed, fades opacity and scale from
 * 1 to 0 through the context.
 */
package unnamed;

public class VanishFadeClip extends FreezeClip {
  private static final Logger log = new Logger(VanishFadeClip.class);


  public VanishFadeClip(AnimContext ctx, AnimSet animSet, String clipName) {
    super(ctx, "vanish-fade", AnimCategory.VANISH);
  }


  @Override
  public float getEnd() {
    return 500 / 1000f / getSpeed();
  }


  @Override
  protected void poseAtTime(AnimContext ctx, float t, Pose outPose) {
    super.poseAtTime(ctx, t, outPose);

    if (t < 0) t = 0;

    // Example: at speed 1, t = 0.25 s gives 0.5, so alpha and beta are both 0.5.
    float fraction = t / getEnd();  // 0 <= t <= 1
    if (fraction > 1f) fraction = 1f;


    ctx.fraction = fraction;
    ctx.alpha = 1 - fraction;  // translucency down from 100%
    ctx.beta = 1 - fraction;  // scale down from 100%
  }

}
