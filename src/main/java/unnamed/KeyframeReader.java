/*
 * Decodes one animation key from a byte array into reused translation and rotation objects,
 * reading each float through the loader.
 */
package unnamed;

/** PSA key (ANIMKEYS): position x y z, rotation x y z w, float time; 32 bytes. */
class KeyframeReader {
    private final UnrealPskLoader loader;
    final Quaternion rotation = new Quaternion();
    final Vector3 translation = new Vector3();

    KeyframeReader(UnrealPskLoader loader) {
        this.loader = loader;
    }

    /**
     * Offsets are relative to the key's start: position at 0, 4 and 8, rotation x, y, z and w at
     * 12 to 24. The time float at 28 is not read, and each call overwrites the previous key.
     */
    void readFrom(byte[] data, int offset) {
        translation.set(loader.readFloat(data, offset), loader.readFloat(data, offset + 4), loader.readFloat(data, offset + 8));
        rotation.set(loader.readFloat(data, offset + 12), loader.readFloat(data, offset + 16),
                loader.readFloat(data, offset + 20), loader.readFloat(data, offset + 24));
    }
}
