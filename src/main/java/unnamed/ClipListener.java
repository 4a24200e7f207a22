/*
 * Receives each pose a ClipInstance applies, together with its clip time.
 */
package unnamed;

public interface ClipListener {

  void onPose(float clipTime, ClipInstance clip, Pose pose);

}
