/*
 * Version and end offset of one frame read from a message.
 */
package unnamed;

public final class FrameHeader {
    public final short version;

    final int frameEnd;

    FrameHeader(short version, int frameEnd) {
        this.version = version;
        this.frameEnd = frameEnd;
    }
}
