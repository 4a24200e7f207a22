/*
 * Formats a signed millisecond delta as compact text such as "+1h2m3s4ms" and prints it to a
 * PrintWriter. formatDuration splits the magnitude into days, hours, minutes, seconds and
 * milliseconds. It uses fieldLength to predict the output width for left space padding, then
 * writes each field with appendField into a static char buffer and returns the used length. That
 * buffer is shared by every call, so printDuration holds the static lock while formatting and
 * copying it into a String.
 */
package unnamed;

import java.io.PrintWriter;

public class DurationFormat {
    private static final Object lock = new Object();
    /**
     * Reused output area, only touched while holding lock. It is replaced with a larger array when
     * a requested minimum width exceeds its length.
     */
    private static char[] buffer = new char[24];

    /**
     * Predicts how many characters appendField writes for one field: one to three digits plus
     * smallestDigitCount suffix characters, or 0 when the value is zero and zeroPadMultiDigit is
     * false. With zeroPadMultiDigit set, smallestWidth forces two or three digits, e.g. (2, 1,
     * true, 2) gives 3 for "02m".
     */
    private static int fieldLength(final int value, final int smallestDigitCount, final boolean zeroPadMultiDigit, final int smallestWidth) {
        if (value > 99 || zeroPadMultiDigit && smallestWidth >= 3) {
            return 2 + 1 + smallestDigitCount;
        } else if (value > 9 || zeroPadMultiDigit && smallestWidth >= 2) {
            return 1 + 1 + smallestDigitCount;
        } else if (zeroPadMultiDigit || value > 0) {
            return 1 + smallestDigitCount;
        } else {
            return 0;
        }

    }

    /**
     * Writes value as one to three digits followed by fieldTag and returns the new offset. A zero
     * value is skipped entirely unless nonzeroPrefix is set. A hundreds digit forces a tens digit
     * through the offset check. smallestWidth adds leading zeros only when nonzeroPrefix is true,
     * e.g. 4 at width 3 gives "004".
     */
    private static int appendField(final char[] buffer, int value, final char fieldTag, int offset, final boolean nonzeroPrefix, final int smallestWidth) {
        if (!nonzeroPrefix && value <= 0) {
            return offset;
        }

        final int startOffset = offset;
        if (nonzeroPrefix && smallestWidth >= 3 || value > 99) {
            int radixDigit = value / 100;
            buffer[offset] = (char) ('0' + radixDigit);
            offset++;
            value -= radixDigit * 100;
        }

        if (nonzeroPrefix && smallestWidth >= 2 || value > 9 || offset != startOffset) {
            int radixDigit = value / 10;
            buffer[offset] = (char) ('0' + radixDigit);
            offset++;
            value -= radixDigit * 10;
        }
        int radixDigit = value;
        buffer[offset] = (char) ('0' + radixDigit);
        offset++;
        buffer[offset] = fieldTag;
        offset++;
        return offset;
    }

    private static int formatDuration(long deltaMs, final int smallestWidth) {
        if (buffer.length < smallestWidth) {
            buffer = new char[smallestWidth];
        }

        int offset = 0;
        // Zero prints as a lone 0 right-aligned in smallestWidth, with no sign or units; at width
        // 0 the padding loop writes nothing.
        if (deltaMs == 0) {
            int count = smallestWidth - 1;

            while (offset < count) {
                buffer[offset] = ' ';
                offset++;
            }

            buffer[offset] = '0';
            offset++;
        } else {
            char signChar;
            if (deltaMs > 0) {
                signChar = '+';
            } else {
                signChar = '-';
                deltaMs = -deltaMs;
            }

            // The magnitude is split largest unit first: 3723004 ms gives ms 4 and 3723 s, then h
            // 1 with 123 s left, then m 2 and s 3.
            final int ms = (int) (deltaMs % 1000L);
            deltaMs /= 1000L;
            final int totalSeconds = (int) Math.floor(deltaMs);
            int s = totalSeconds;
            final int d;
            if (s > 60 * 60 * 24) {
                d = (s / (60 * 60 * 24));
                s -= d * (60 * 60 * 24);
            } else {
                d = 0;
            }
            final int h;
            if (s > 60 * 60) {
                h = (s / (60 * 60));
                s -= h * (60 * 60);
            } else {
                h = 0;
            }
            final int m;
            if (s > 60) {
                m = (s / 60);
                s -= m * 60;
            } else {
                m = 0;
            }
            final boolean nonzeroPrefix;
            // Computes the exact printed width, with the final +1 for the sign, so leading spaces
            // can right-align the result. For 3723004 ms this totals 14 ("+1h02m03s004ms"), so a
            // width of 20 adds six spaces.
            if (smallestWidth != 0) {
                int totalWidth = 0;
                int dLen = fieldLength(d, 1, false, 0);
                totalWidth += dLen;
                int hLen = fieldLength(h, 1, totalWidth > 0, 2);
                totalWidth += hLen;
                int mLen = fieldLength(m, 1, totalWidth > 0, 2);
                totalWidth += mLen;
                int sLen = fieldLength(s, 1, totalWidth > 0, 2);
                totalWidth += sLen;
                int msLen = fieldLength(ms, 2, true, totalWidth > 0 ? 3 : 0);
                totalWidth += msLen;
                totalWidth += 1;

                while (totalWidth < smallestWidth) {
                    buffer[offset] = ' ';
                    totalWidth++;
                    offset++;
                }
            }

            buffer[offset] = signChar;
            offset++;


            // Any nonzero requested width also pads later fields with zeros: two digits for h, m
            // and s, and three for ms, matching what fieldLength assumed.
            if (smallestWidth != 0) {
                nonzeroPrefix = true;
            } else {
                nonzeroPrefix = false;
            }
            {
                final boolean nonzeroDays = false;
                int nw = 0;
                int digits = appendField(buffer, d, 'd', offset, nonzeroDays, nw);
                // Each later field is printed, even when zero, once any earlier field has written
                // something, detected by the cursor having moved past the sign.
                final boolean nonzeroHours = nonzeroDays || (digits != offset);
                nw = nonzeroPrefix ? 2 : 0;
                digits = appendField(buffer, h, 'h', digits, nonzeroHours, nw);
                final boolean nonzeroMinutes = nonzeroHours || (digits != offset);
                nw = nonzeroPrefix ? 2 : 0;
                digits = appendField(buffer, m, 'm', digits, nonzeroMinutes, nw);
                final boolean nonzeroSeconds = nonzeroMinutes || (digits != offset);
                nw = nonzeroPrefix ? 2 : 0;
                digits = appendField(buffer, s, 's', digits, nonzeroSeconds, nw);
                final boolean nonzeroMillis = true; /* always print ms */
                // Milliseconds get three-digit padding only after a larger unit was printed, so a
                // bare 4 ms stays "+4ms" at any width.
                nw = nonzeroPrefix && (digits != offset) ? 3 : 0;
                digits = appendField(buffer, ms, 'm', digits, nonzeroMillis, nw);
                // Completes the "ms" suffix, whose "m" was written as fieldTag.
                buffer[digits] = 's';
                offset = digits + 1;
            }
        }
        return offset;
    }

    public static void printDuration(final long deltaMs, final PrintWriter out, final int ensureWidth) {
        // The lock keeps another thread from overwriting the static buffer between formatting and
        // copying it out.
        synchronized (lock) {
            int offset = formatDuration(deltaMs, ensureWidth);
            out.print(new String(buffer, 0, offset));
        }
    }

    public static void printDuration(final long deltaMs, final PrintWriter out) {
        printDuration(deltaMs, out, 0);
    }

    public static void printElapsed(final long timestamp, final long startTimestamp, final PrintWriter out) {
        // A zero timestamp prints "--" instead of a delta; otherwise the difference is printed
        // unpadded.
        if (timestamp == 0) {
            out.print("--");
        } else {
            printDuration(timestamp - startTimestamp, out, 0);
        }
    }

}
