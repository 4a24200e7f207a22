/*
 * Decodes one 168-byte clip record at an offset into a byte array, keeping only name, bone count,
 * rate and raw frame count; the loader's readers handle byte order.
 */
package unnamed;

/**
 * PSA clip header (ANIMINFO): char[64] name, char[64] group, int totalBones, int rootInclude,
 * int keyCompressionStyle, int keyQuotum, float keyReduction, float trackTime, float animRate,
 * int startBone, int firstRawFrame, int numRawFrames; 168 bytes.
 */
class AnimInfo {
    private final UnrealPskLoader loader;
    String name;
    int totalBones;
    float framesPerSecond;
    int frameCount;

    AnimInfo(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        name = loader.readString(data, offset, 64);
        totalBones = loader.readInt(data, offset + 128);
        // Offset 152 is animRate and 164 numRawFrames; group, track time, start bone and first raw
        // frame are not kept.
        framesPerSecond = loader.readFloat(data, offset + 152);
        frameCount = loader.readInt(data, offset + 164);
    }
}
