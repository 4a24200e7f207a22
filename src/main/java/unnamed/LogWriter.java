/*
 * Writer that forwards text to the Android debug log one line at a time, buffering characters
 * until a newline, flush or close.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public class LogWriter extends Writer {

    private final String tag;
    private StringBuilder buffer = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] chars, int start, int count) {
        // Each newline emits the buffered text without the newline itself; an empty buffer logs
        // nothing, so blank lines vanish.
        for (int k=0; k<count; ++k) {
            char c = chars[start + k];
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }

    /**
     * Clears the buffer after logging so text is never emitted twice; after close the writer stays
     * usable.
     */
    private void flushLine() {
        if (buffer.length() > 0) {
            Log.d(tag, buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }
}
