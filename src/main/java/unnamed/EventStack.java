/*
 * Holds at most capacity items in arrival order under one lock. With capacity 2, pushing a, b and
 * c leaves b and c, and pop then returns b. ArrayDeque rejects null items, so a null from pop
 * always means the stack is empty.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * Bounded hand-over of events between threads: push adds the newest (dropping the oldest when
 * full), pop takes the oldest, or null when empty.
 */
public class EventStack<T> {
    private final int capacity;
    private final ArrayDeque<T> items;

    public EventStack(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayDeque<T>(capacity);
    }

    public synchronized void push(T item) {
        if (items.size() == capacity) items.pollFirst();
        items.addLast(item);
    }

    public synchronized T pop() {
        return items.pollFirst();
    }

    public synchronized void clear() {
        items.clear();
    }
}
