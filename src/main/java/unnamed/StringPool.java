package unnamed;

/**
 * A bad String interning pool. Unlike {@link String#intern()}, this pool can be garbage collected.
 */
final class StringPool {
    private final String[] cache = new String[1<<9];

    /**
     * Returns a string equal to the given chars, reusing the cached one when the slot already
     * holds an equal string.
     */
    public String internChars(char[] buffer, int start, int length) {

        // Same polynomial as String.hashCode, computed without building a String first.
        int hash = 0;
        for (int i = start; i < start + length; i++) {
            hash = 31 * hash + buffer[i];
        }

        // spread the hash bits before masking to the table size
        hash ^= (hash >>> 20) ^ (hash >>> 12);
        hash ^= (hash >>> 7) ^ (hash >>> 4);
        // The table length is a power of two (512), so masking picks a slot in range.
        int index = hash & (cache.length - 1);

        String pooled = cache[index];

        // Slot collisions just overwrite the old entry; equal chars still always yield an equal
        // string.
        if (pooled == null || pooled.length() != length) {
            pooled =   new String(buffer, start, length);
            cache[index] = pooled;
        } else {
            for (int i = 0; i < length; i++) {
                if (pooled.charAt(i) != buffer[start + i]) {
                    pooled = new String(buffer, start, length);
                    cache[index] = pooled;
                    return pooled;
                }
            }
        }

        return pooled;
    }
}
