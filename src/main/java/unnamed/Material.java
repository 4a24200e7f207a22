/*
 * Holds one material record: readFrom fills only the name, from the first 64 bytes; group and
 * groupIndex are not set by readFrom.
 */
package unnamed;

/** PSK material (MATT0000): a 64-byte name then six ints; 88 bytes. */
class Material {
    private final UnrealPskLoader loader;
    String name;
    SwMeshGroup group;
    int groupIndex;

    Material(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        name = loader.readString(data, offset, 64);
    }
}
