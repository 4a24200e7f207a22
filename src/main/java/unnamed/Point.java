/*
 * Holds one PSK point read through the loader; readFrom sets only the position from three
 * consecutive floats, while normal and vVertices start null and weights starts empty.
 */
package unnamed;

import java.util.ArrayList;

/** PSK point (PNTS0000): a position shared by vertices; 12 bytes. */
class Point {
    private final UnrealPskLoader loader;
    Vector3 position = new Vector3();
    Vector3 normal;
    ArrayList<RawWeight> weights = new ArrayList<RawWeight>();
    ArrayList<VVertex> vVertices;

    Point(UnrealPskLoader loader) {
        this.loader = loader;
    }

    void readFrom(byte[] data, int offset) {
        position.set(loader.readFloat(data, offset), loader.readFloat(data, offset + 4), loader.readFloat(data, offset + 8));
    }
}
