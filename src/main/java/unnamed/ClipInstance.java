/*
 * Wraps a shared clip as one playing instance with its own speed, mirror flag, pose listener and
 * id. Applying a pose runs the base clip's logic and then reports the resulting output pose to the
 * listener.
 */
package unnamed;

public class ClipInstance extends BoneClip {
  private static final Logger log = new Logger(ClipInstance.class);
  private static int idCounter = 1;


  /**
   * Synchronized so that concurrently created instances never share an id; the first id is 1.
   */
  private static synchronized int nextId() {
    return idCounter++;
  }


  private boolean swapped;
  private ClipListener listener;
  private final float rate2;
  private final int id;


  public ClipInstance(BoneClip clip, ClipListener listener, boolean swapped, float rate2) {
    super(clip);
    this.swapped = swapped;
    this.listener = listener;
    this.rate2 = rate2;
    this.id = nextId();
  }


  @Override
  protected float getSpeed() {
    return rate2;
  }


  @Override
  public boolean isImmutable() {
    return false;
  }


  @Override
  protected boolean isSwapped() {
    return swapped;
  }


  @Override
  public void applyPose(AnimContext ctx, float clipTime) {
    super.applyPose(ctx, clipTime);

    if (listener != null) {
      // Fires after the pose is applied, so the listener sees ctx.outPose for this clipTime.
      listener.onPose(clipTime, this, ctx.outPose);
    }
  }


  @Override
  public String toString() {
    return super.toString() + "#" + id;
  }

}
