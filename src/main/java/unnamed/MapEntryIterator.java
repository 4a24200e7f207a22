package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
* Iterator over the entries of a map container. The iterator is itself the current entry,
* so set/remove through the iterator are reflected in the map.
* <p>
* Supports both remove and modification of the value of the current entry.
* </p>
*/
final class MapEntryIterator implements Iterator, Map.Entry {
    /**
     * Position of the current entry; starts at -1 so the first advance lands on 0.
     */
    int index;

    int lastIndex;
    AbstractMapCollection container;
    boolean entryValid;

    /**
     * Required by Iterator interface.  Returns next MapEntry in the array.
     * @return Next MapEntry in the array.
     */
    @Override
    public Object next() {
        return advance();
    }

    MapEntryIterator(AbstractMapCollection container) {
        this.container = container;
        entryValid = false;
        // Captured once; remove lowers it, so the container must not be changed other than through
        // this iterator.
        lastIndex = container.size() - 1;
        index = -1;
    }

    @Override
    public boolean hasNext() {
        return index < lastIndex;
    }

    /**
     * Retrieve next Entry of this container.
     * @return The next entry.
     */
    public Map.Entry advance() {
        // Does not check bounds; callers use hasNext first.
        ++index;
        entryValid = true;
        return this;
    }

    /**
     * Remove the current element from the container.
     */
    @Override
    public void remove() {
        if (!entryValid) {
            throw new IllegalStateException();
        }
        // After removal the index steps back so the next advance reaches the element that shifted
        // into this slot, e.g. removing index 2 of 5 leaves index 1 and lastIndex 3.
        container.removeAt(index);
        --index;
        --lastIndex;
        entryValid = false;
    }

    /**
     * Retrieve the current entry's key.
     */
    @Override
    public Object getKey() {
        // The iterator is the entry, so an accessor is only valid between advance and remove; a
        // held entry changes as iteration moves on.
        if (!entryValid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        return container.elementAt(index, 0);
    }

    /**
     * Retrieve the current entry's value.
     */
    @Override
    public Object getValue() {
        if (!entryValid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        return container.elementAt(index, 1);
    }

    /**
     * Set the current entry's value.
     */
    @Override
    public Object setValue(Object obj) {
        if (!entryValid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        return container.setValue(index, obj);
    }

    /**
     * Test for entry equality.
     */
    @Override
    public final boolean equals(Object o) {
        if (!entryValid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        if (o instanceof Map.Entry) {
            Map.Entry e = (Map.Entry) o;
            return ObjectUtil.equal(e.getKey(), container.elementAt(index, 0))
                       && ObjectUtil.equal(e.getValue(), container.elementAt(index, 1));
        } else {
            return false;
        }
    }

    /**
     * Return key hashcode XOR value hashcode.
     */
    @Override
    public final int hashCode() {
        if (!entryValid) {
            throw new IllegalStateException("This container does not support retaining Map.Entry objects");
        }
        Object key = container.elementAt(index, 0);
        Object value = container.elementAt(index, 1);
        // Matches the Map.Entry hash contract so equal entries from other maps hash alike.
        return (key   == null ? 0 : key.hashCode()) ^
                (value == null ? 0 : value.hashCode());
    }

    /**
     * Return a String of the form "key=value"
     */
    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
