/*
 * Reads one PSA scale key through the loader: three floats at offset, +4 and +8 go into scale,
 * then the time float at +12.
 */
package unnamed;

/** PSA scale key (SCALEKEYS): scale x y z, float time; 16 bytes. */
class ScaleKeys {
    private final UnrealPskLoader loader;
    final Vector3 scale = new Vector3();
    float time;

    ScaleKeys(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        scale.set(loader.readFloat(data, offset), loader.readFloat(data, offset + 4), loader.readFloat(data, offset + 8));
        time = loader.readFloat(data, offset + 12);
    }
}
