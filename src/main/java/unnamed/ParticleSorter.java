/*
 * Sorts the range from inclusive to to exclusive by Particle's natural ordering; Arrays.sort keeps
 * equal particles in their order.
 */
package unnamed;

import java.util.Arrays;

/** Orders particles back to front (by descending depth) so alpha blending composes correctly. */
public class ParticleSorter {
    public void sort(Particle[] particles, int from, int to) {
        Arrays.sort(particles, from, to);
    }
}
