package unnamed;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A ring buffer of items
 * A very simple class - add items in, retrieve them later in a LIFO manner. Trims off old values.
 */
public final class RingBuffer<T> {
    private static final Logger log = new Logger(RingBuffer.class);

    private final int capacity;
    private final ArrayList<T> buffer;
    /**
     * Next slot to write; the newest item is at writeIndex - 1, wrapping.
     */
    private int writeIndex;
    private int size;

    // Capacity = number of elements that we want in the buffer max
    public RingBuffer(int capacity) {
        this.capacity = capacity;
        // Pre-filled with nulls so set() works on any index up to capacity - 1.
        this.buffer = new ArrayList<T>(Collections.nCopies(capacity, (T)null));
        clear();
    }

    public void clear() {
        writeIndex = 0;
        size = 0;
    }

    public void add(T t) {
        // Store and increment the position
        buffer.set(writeIndex++, t);

        // Normalize if at end
        if (writeIndex == capacity)
            writeIndex = 0;

        if (size < capacity)
            size++;
    }

    public int getSize() {
        return size;
    }

    /**
     * Retrieves from the ring buffer by counting backwards, e.g. n=0 reads the last item added,
     * n=1 reads the next, etc
     */
    public T peekBack(int nBackwards) {
        log.check(nBackwards >= 0, "bad backwardsCount ", nBackwards);
        // Indexes of size or more would reach stale or unfilled slots.
        if (nBackwards >= size)
            // don't read too far back i.e. if n=size-1 we could return the value at writeIndex+1 (old data)
            return null;

        // Compute n
        int n = writeIndex - 1 - nBackwards;

        // Modulo
        n = n % capacity;

        // Offset
        if (n < 0) n = n + capacity;

        T retv = buffer.get(n);
        return retv;
    }
}
