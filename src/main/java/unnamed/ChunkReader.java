/*
 * readChunk is called repeatedly on one stream; each call overwrites chunkId, recordSize, count
 * and data with the next chunk, so callers must use them before calling again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one ActorX chunk: a 32-byte header (char[20] id, int typeFlags, int recordSize, int count,
 * little-endian) followed by count records of recordSize bytes.
 */
class ChunkReader {
    private final UnrealPskLoader loader;
    private final byte[] header = new byte[32];
    String chunkId;
    int count;
    int recordSize;
    byte[] data;

    ChunkReader(UnrealPskLoader loader) {
        this.loader = loader;
    }

    /** Returns false at the end of the stream. */
    boolean readChunk(InputStream stream) throws IOException {
        // DataInputStream adds no buffer, so no byte past this chunk is consumed from the stream.
        DataInputStream in = new DataInputStream(stream);
        // Reading the first byte alone tells a clean end of stream (false) from a chunk cut short,
        // which throws.
        int first = in.read();
        if (first == -1) return false;
        header[0] = (byte) first;
        try {
            in.readFully(header, 1, header.length - 1);
            chunkId = loader.readString(header, 0, 20);
            // Offset 20 holds typeFlags, which is not kept.
            recordSize = loader.readInt(header, 24);
            count = loader.readInt(header, 28);
            if (recordSize < 0 || count < 0) throw new IOException("bad chunk " + chunkId);
            // Example: 120-byte records with count 50 give a 6000-byte body.
            data = new byte[recordSize * count];
            in.readFully(data);
        } catch (EOFException e) {
            throw new IOException("truncated chunk " + chunkId);
        }
        return true;
    }
}
