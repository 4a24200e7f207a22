/*
 * Two line sizes; BIG gives the renderer a wider halo and deeper subdivision.
 */
package unnamed;

public enum LineSize {
   SMALL, BIG
}
