/*
 * Decodes one face directly from the bytes rather than through the loader: three 16-bit wedge
 * indices, then a one-byte material index.
 */
package unnamed;

/** PSK face (FACE0000): three wedge indices and a material index; 12 bytes. */
class Triangle {
    private final UnrealPskLoader loader;
    int vertex0, vertex1, vertex2;
    int materialIndex;

    Triangle(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        // Unsigned 16-bit little-endian. Example: bytes 0x34 0x12 give 0x1234 = 4660. The & 0xff
        // keeps bytes above 127 from sign-extending.
        vertex0 = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
        vertex1 = (data[offset + 2] & 0xff) | ((data[offset + 3] & 0xff) << 8);
        vertex2 = (data[offset + 4] & 0xff) | ((data[offset + 5] & 0xff) << 8);
        materialIndex = data[offset + 6] & 0xff;
    }
}
