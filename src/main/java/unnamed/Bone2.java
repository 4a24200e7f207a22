/*
 * Decodes one 120-byte skeleton record at an offset into a byte array and fills the embedded Bone
 * with name, parent index, rotation and position; flags, child count, length and size are skipped.
 */
package unnamed;

/**
 * PSK/PSA bone (REFSKELT, BONENAMES): char[64] name, int flags, int children, int parent index,
 * rotation x y z w, position x y z, length, size x y z; 120 bytes.
 */
class Bone2 {
    private final UnrealPskLoader loader;
    String name;
    int index;
    final Bone bone = new Bone();

    Bone2(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        name = loader.readString(data, offset, 64);
        // Offset 72 follows name (0 to 63), flags (64) and children (68); the parent index becomes
        // the Bone's index.
        index = loader.readInt(data, offset + 72);
        bone.name = name;
        bone.index = index;
        bone.rotation.set(loader.readFloat(data, offset + 76), loader.readFloat(data, offset + 80),
                loader.readFloat(data, offset + 84), loader.readFloat(data, offset + 88));
        bone.translation.set(loader.readFloat(data, offset + 92), loader.readFloat(data, offset + 96),
                loader.readFloat(data, offset + 100));
    }
}
