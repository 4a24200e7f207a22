package unnamed;

import java.util.Iterator;

/**
 * Iterates through an AbstractMapCollection.
 */
final class ArrayMapIterator<T> implements Iterator<T> {

    //region Fields
    int index;
    final AbstractMapCollection map;
    boolean canRemove;
    //endregion

    //region Constants
    final int kind;
    //endregion

    //region Constructor
    ArrayMapIterator(AbstractMapCollection map, int kind) {
        this.map = map;
        canRemove = false;
        this.kind = kind;
        this.size = map.size();
    }
    //endregion

    //region from Iterator
    public boolean hasNext() {
        return index < size;
    }

    /**
     * Does not check hasNext(); kind selects which part of the entry elementAt returns.
     */
    public T next() {
        T e = (T) map.elementAt(
                index,
                kind);
        index++;
        canRemove = true;
        return e;
    }

    /**
     * remove() is allowed once per next(), per the Iterator contract.
     */
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        // back up one entry to account for the removed one
        index--;
        // account for the removed entry
        size--;
        canRemove = false;
        map.removeAt(index);
    }
    //endregion

    int size;
}
