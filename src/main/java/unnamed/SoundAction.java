/*
 * Kinds of sound event that FrameRecorder writes by name into its CSV log.
 */
package unnamed;

public enum SoundAction
{
  PLAY,
  PLAYLOOP,
  STOPLOOP
}
