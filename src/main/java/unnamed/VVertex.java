/*
 * Parses one 16-byte wedge record and compares wedges. Float decoding and the point normals both
 * come from the UnrealPskLoader passed in, so hasSameNormal needs that loader's points already
 * loaded.
 */
package unnamed;

/** PSK wedge (VTXW0000): point index, u, v, material; 16 bytes. */
class VVertex {
    private final UnrealPskLoader loader;
    int pointIndex;
    float u, v;
    int materialIndex;

    VVertex(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        // Reads a little-endian 16-bit index from bytes 0 and 1, so bytes 0x34, 0x12 give 0x1234 =
        // 4660; bytes 2-3 and 13-15 are never read.
        pointIndex = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
        u = loader.readFloat(data, offset + 4);
        v = loader.readFloat(data, offset + 8);
        materialIndex = data[offset + 12] & 0xff;
    }

    boolean hasSameNormal(VVertex other) {
        // Both point indices must lie within loader.points, or this throws.
        return loader.points[pointIndex].normal.isEqualTo(loader.points[other.pointIndex].normal);
    }

    boolean isDuplicateOf(VVertex other) {
        // Floats are compared exactly, so UVs that differ only by rounding count as different
        // wedges.
        return pointIndex == other.pointIndex && u == other.u && v == other.v && materialIndex == other.materialIndex;
    }

    @Override
    public String toString() {
        return "VVertex " + pointIndex + " " + u + "," + v;
    }
}
