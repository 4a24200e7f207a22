package unnamed;

/** Interface for making clips that are defined relative to a given clip. */
public interface ClipResolver {

  /** Resolves given clip and returns the clip to use.
   * @param clip general clip definition
   * @return the resolved clip
   */
  public AnimClip resolve(AnimClip clip);
}
