/*
 * Shares one SecureRandom behind static methods synchronized on the class, so callers draw from it
 * one at a time; nextInt(maxVal) returns 0 to maxVal-1 and throws for non-positive maxVal.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Facade for a source of cryptographically-secure numbers.
 */
public class SecureRandomSource {
    private final static Random secureRandom = new SecureRandom();

    public synchronized static long nextLong() {
        return secureRandom.nextLong();
    }

    public synchronized static int nextInt() {
        return secureRandom.nextInt();
    }

    public synchronized static int nextInt(int maxVal) {
        return secureRandom.nextInt(maxVal);
    }

    public synchronized static void nextBytes(byte[] data) {
        secureRandom.nextBytes(data);
    }
}
