/*
 * Defines a two-field record used for the repeated pages entries of MeasurementRecord, plus a
 * lazily created shared empty array that serves as the default for such arrays.
 */
package unnamed;

import com.google.android.gms.internal.aap;
import com.google.android.gms.internal.aaq;
import com.google.android.gms.internal.aav;
import com.google.android.gms.internal.aaw;

public final class Span extends aaw {
    private static volatile Span[] emptyCache;

    public Long start = null; // 1.
    public Long end = null; // 2.

    /**
     * Double-checked creation: the volatile field lets a thread that already sees the array skip
     * the lock, and the second check inside the lock on aav.aBF stops two threads from each
     * creating one. Sharing a single instance works because a zero-length array has no elements to
     * change.
     */
    public static Span[] emptyArray() {
        if (emptyCache == null) {
            synchronized (aav.aBF) {
                if (emptyCache == null) {
                    emptyCache = new Span[0];
                }
            }
        }
        return emptyCache;
    }

    public Span() {
        clear();
    }

    @Override
    public void a(aap output) throws aaq {
        if (start != null) {
            output.a(1, start);
        }
        if (end != null) {
            output.a(2, end);
        }
        super.a(output);
    }

    @Override
    protected int cL() {
        int size = super.cL();
        if (start != null) {
            size += aap.c(1, start);
        }
        if (end != null) {
            size += aap.c(2, end);
        }
        return size;
    }

    public Span clear() {
        start = null;
        end = null;
        aBG = -1;
        return this;
    }
}
