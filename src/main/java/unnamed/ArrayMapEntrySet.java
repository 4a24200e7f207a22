/*
 * Presents the entries of an AbstractMapCollection as a Set view, storing no entries of its own
 * and reading keys and values through the map's positional elementAt calls (column 0 for the key,
 * 1 for the value). Size, lookup and hash always reflect the map's current contents. clear and
 * addAll write through to the map, while single add, remove, removeAll, retainAll and both toArray
 * forms throw UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class ArrayMapEntrySet implements Set {

    //region Fields
    final AbstractMapCollection map;
    //endregion

    //region Constructors
    ArrayMapEntrySet(AbstractMapCollection map) {
        this.map = map;
    }
    //endregion

    //region from Set
    public boolean add(Object o) {
        return addEntry((Map.Entry)o);
    }

    /**
     * Rejects every single-entry insert; addAll does not go through this method and writes to the
     * map with put instead.
     */
    public boolean addEntry(Map.Entry entry) {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection collection) {
        int count = map.size();
        for (Object entryAsObject : collection) {
            Map.Entry entry = (Map.Entry)entryAsObject;
            map.put(entry.getKey(), entry.getValue());
        }
        // True only when the entry count changed, so an entry whose key already exists counts as
        // no change even if put replaced its value.
        return count != map.size();
    }

    public void clear() {
        map.clear();
    }

    public boolean contains(Object object) {
        if (!(object instanceof Map.Entry))
            return false;
        Map.Entry entry = (Map.Entry)object;
        int position = map.indexOfKey(entry.getKey());
        // An entry matches only when its key is present (a negative index means absent) and the
        // value stored at that position equals the entry's value.
        return position >= 0 && ObjectUtil.equal(map.elementAt(position, 1), entry.getValue());
    }

    public boolean containsAll(Collection collection) {
        for (Object o : collection) {
            if (!contains(o))
                return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return map.size() == 0;
    }

    public Iterator iterator() {
        return new MapEntryIterator(map);
    }

    public boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        return map.size();
    }

    public Object[] toArray() {
        throw new UnsupportedOperationException();
    }

    public Object[] toArray(Object[] objects) {
        throw new UnsupportedOperationException();
    }
    //endregion

    //region from Object
    public boolean equals(Object object) {
        return AbstractMapCollection.equalsSetImpl(this, object);
    }

    public int hashCode() {
        int result = 0;
        // The order of the walk does not matter for a sum. A null key or value hashes as 0, so a
        // key hash of 5 with a value hash of 3 adds 5 ^ 3 = 6.
        for (int i = map.size()-1; i >= 0; --i) {
            Object key = map.elementAt(i, 0);
            Object value = map.elementAt(i, 1);
            int keyCode = key == null ? 0 : key.hashCode();
            int valueCode = value == null ? 0 : value.hashCode();
            // for ANY set, hashCode() is the SUM of the elements' hash codes
            result += keyCode ^ valueCode;
        }
        return result;
    }
    //endregion
}
