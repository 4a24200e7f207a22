/*
 * Reads one PSK bone weight through the loader: a float at offset, then two ints at +4 and +8.
 */
package unnamed;

/** PSK weight (RAWWEIGHTS): float weight, int point index, int bone index; 12 bytes. */
class RawWeight {
    private final UnrealPskLoader loader;
    float weight;
    int pointIndex;
    int boneIndex;

    RawWeight(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        weight = loader.readFloat(data, offset);
        pointIndex = loader.readInt(data, offset + 4);
        boneIndex = loader.readInt(data, offset + 8);
    }

    /**
     * Two weights match when the bone and the exact float weight agree; pointIndex is ignored, so
     * weights of different points can match.
     */
    boolean matches(RawWeight other) {
        return boneIndex == other.boneIndex && weight == other.weight;
    }

    @Override
    public String toString() {
        return "bone " + boneIndex + " " + weight;
    }
}
