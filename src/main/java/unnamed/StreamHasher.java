/*
 * Computes a hex digest of a stream by XOR-folding all its bytes into a fixed-size buffer and
 * hashing that buffer with HashDigest. Read errors are swallowed, so the digest covers whatever
 * was read before the failure, and the stream is always closed.
 */
package unnamed;

import android.os.SystemClock;

import java.io.InputStream;

public class StreamHasher {
    private static final Logger log = new Logger(StreamHasher.class);

    public static String digest(InputStream in) {
        SystemClock.uptimeMillis();
        // fold the stream into a fixed-size buffer by XOR, then hash that buffer
        byte[] hash = new byte[859];
        try {
            byte[] buffer = new byte[65536];
            int bytesRead = 0;
            int index = 0;

            int read;
            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                bytesRead += read;
                for (int i = 0; i < read; ++i) {
                    int buff = buffer[i];
                    // The position wraps at the buffer length, so stream byte 859 XORs into slot 0
                    // again.
                    hash[index++] ^= buff;
                    if (index == hash.length) {
                        index = 0;
                    }
                }

            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e2) {
            }
        }
        HashDigest hd = new HashDigest();
        hd.update(hash, 0, hash.length);
        String hds = hd.hexDigest();
        SystemClock.uptimeMillis();
        return hds;
    }

}
