/*
 * Checks that a level falls in 1..300 and gives a growth factor of √2 per 10 levels. For example,
 * level 1 gives 1.0, level 21 gives 2.0 and level 41 gives 4.0.
 */
package unnamed;

public class LevelScale {
    private static final double SQRT_2 = Math.sqrt(2);

    public static boolean isValidLevel(int level) {
        return (level >= 1) && (level <= 300);
    }

    // doubles every 20 levels
    public static float getLevelScale(int level) {
        return (float) Math.pow(SQRT_2, ((double) (level - 1)) / 10);
    }
}
