/*
 * Decodes big-endian ints, shorts, floats, raw bytes and length-prefixed UTF-8 strings from an
 * InputStream through one reusable byte buffer. loadBytes fills the buffer with an exact byte
 * count and resets the read position to zero. readInt and readFloat then consume bytes from that
 * buffer. The array and string readers call loadBytes themselves, so each one starts a fresh
 * block.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** De-serializes floats from stream. */
public final class BoneReader {

  private static Logger log = new Logger(BoneReader.class);

	private byte[] buffer;
	private int bytesRead, position;

  public void loadBytes(InputStream stream, int numBytes) throws IOException {
    if (buffer == null || buffer.length < numBytes) {
      // The buffer only grows, with 1000 bytes of slack so slightly larger later loads can reuse
      // it; bytes past numBytes are left over from earlier loads.
      buffer = new byte[numBytes+1000];
    }
    // Reads until all numBytes arrive; end of stream before that throws.
    bytesRead = 0;
    while (bytesRead < numBytes) {
      int n = stream.read(buffer, bytesRead, numBytes - bytesRead);
      if (n < 0) break;
      bytesRead += n;
    }
    if (bytesRead != numBytes) throw new IOException("Premature EOF, read "+bytesRead+" of requested "+numBytes);
    position = 0;
  }

  public int readInt() {
    // The first byte is the most significant, so bytes 00 00 01 02 give 258. A caller must have
    // loaded at least four unread bytes with loadBytes first.
    int result = ((buffer[position  ]&0xff) << 24)
               | ((buffer[position+1]&0xff) << 16)
               | ((buffer[position+2]&0xff) <<  8)
               | (buffer[position+3]&0xff);
    
    position += 4;
    log.assertTrue(position <= bytesRead, "insufficient data loaded");
    return result;
  }
	
  public float readFloat() {
    return Float.intBitsToFloat(readInt());
  }

  public void readBytes(InputStream stream, byte[] outBytes) throws IOException {
    loadBytes(stream, outBytes.length);
    System.arraycopy(buffer, 0, outBytes, 0, outBytes.length);
    position += outBytes.length;
    log.assertTrue(position <= bytesRead, "insufficient data loaded");
  }
  
  
  public void readShorts(InputStream stream, short[] outArray) throws IOException {
    loadBytes(stream, outArray.length * 2);
    for (int i=0; i<outArray.length; i++) {
      // The high byte is not masked and so sign-extends, but the cast keeps only the low 16 bits;
      // bytes FF 01 give -255.
      short result = (short) ((buffer[position]<<8) | (buffer[position+1]&0xff));  
      outArray[i] = result;
      position += 2;
    }
    log.assertTrue(position <= bytesRead, "insufficient data loaded");
  }

  public void readFloats(InputStream stream, float[] outArray) throws IOException {
    loadBytes(stream, outArray.length * 4);
    for (int i=0; i<outArray.length; i++) {
      float result = Float.intBitsToFloat(
               (buffer[position  ]&0xff) << 24
              | ((buffer[position+1]&0xff) << 16)
              | ((buffer[position+2]&0xff) <<  8)
              | (buffer[position+3]&0xff));
      outArray[i] = result;
      position += 4;
    }
    log.assertTrue(position <= bytesRead, "insufficient data loaded");
  }
  
  public String readString(InputStream stream) throws IOException {
    loadBytes(stream, 4);
    int len = readInt();
    if (len < 0) throw new IOException("Invalid string length "+len);
    // The string body is read straight from the stream in chunks of at most 4096 bytes, so a large
    // declared length is not allocated up front; a length of zero returns an empty string.
    byte[] chunk = new byte[Math.min(len, 4096)];
    ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
    int remaining = len;
    while (remaining > 0) {
      int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) throw new IOException("Premature EOF, read "+(len-remaining)+" of requested "+len);
      bytes.write(chunk, 0, n);
      remaining -= n;
    }
    return new String(bytes.toByteArray(), "UTF8");
  }
  
}
