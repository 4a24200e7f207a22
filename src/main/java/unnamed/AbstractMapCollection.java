package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Shared helpers and lazily created entry set, key set and values views
 *  for a map whose elements are addressed by index. */
abstract class AbstractMapCollection<K, V> {
    // -----------------------------------
    //  utility methods used by several impls
    // -----------------------------------
    public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
        // An empty collection gives true.
        boolean result = true;
        for (Object o: collection) {
            if (!map.containsKey(o)) {
                result = false;
                break;
            }
        }
        return result;
    }
    
    public static <K, V> boolean removeAllKeys(Map<K, V> map, Collection<?> collection) {
        // Returns true only if the map size changed; keys that are absent, or repeated, add
        // nothing.
        int originalSize = map.size();
        for (Object o : collection) {
            map.remove(o);
        }
        return originalSize != map.size();
    }
    
    public static <K, V> boolean retainAllKeys (Map<K, V> map, Collection<?> collection) {
        int originalSize = map.size();
        // Removes through the key-set iterator so the map can be changed during the walk.
        Iterator<K> keys = map.keySet().iterator();
        while (keys.hasNext()) {
            if (!collection.contains(keys.next())) {
                keys.remove();
            }
        }
        return originalSize != map.size();
    }
    
    /** converts the components of this collection to an array */
    public Object[] toArray(int mode) {
        // The mode chooses which view (entries, keys or values) elementAt returns.
        int size = size();
        Object[] result = new Object[size];
        for (int i = 0; i < size; ++i) {
            result[i] = elementAt(i, mode);
        }
        return result;
    }
    
    /** converts the components of this collection into an array with the given 
     * component type. This supports the standard Java idiom:
     * <pre>    String[] strings = (String[]) set.toArray(new String[len]);</pre>
     */
    public <T> T[] toArray(T[] result, int mode) {
        int size = size();
        // If the given array is too small, a new array of the same component type is made;
        // otherwise the caller's array is filled in place.
        if (result.length < size) {
            result = (T[]) Array.newInstance(result.getClass().getComponentType(), size);
        }
        for (int i = 0; i < size; ++i) {
            result[i] = (T) elementAt(i, mode);
        }
        // Following the Collection.toArray contract, the slot just after the last element is set
        // to null so the caller can find the end.
        if (result.length > size) {
            result[size] = null;
        }
        return result;
    }
    
    /** Implements {@link Set#equals}.
     * @param set Set whose equality is to be tested
     * @param o Object to be compared to {@code set} 
     * @return true if the given {@code set} contains the same elements as {@code o} */
    public static <T> boolean equalsSetImpl(Set<T> set, Object o) {
        boolean result = false;
        if (set == o) {
            result = true;
        }
        else if (o instanceof Set) {
            Set<?> objectSet = (Set<?>) o;
            try {
                // Equal sizes plus containment in one direction mean the two sets are equal.
                result = set.size() == objectSet.size() && set.containsAll(objectSet);
            }
            catch (NullPointerException  e) { 
                // ignore results false
            }
            catch (ClassCastException  e) { 
                // ignore results false
            }
        }
        return result;
    }
    
    // -----------------------------------
    //  map collection views
    // -----------------------------------
    
    ArrayMapEntrySet entrySet;
    MapKeySetView keySet;
    MapValuesCollection values;
    
    public Set<Map.Entry<K, V>> getEntrySet() {
        // Each view is created on first use and then reused; every view reads through this
        // collection, so all see later changes.
        if (entrySet == null) {
            entrySet = new ArrayMapEntrySet(this);
        }
        return entrySet;
    }
    
    public Set<K> getKeySet() {
        if (keySet == null) {
            keySet = new MapKeySetView(this);
        }
        return keySet;
    }
    
    public Collection<V> getValues() {
        if (values == null) {
            values = new MapValuesCollection(this);
        }
        return values;
    }
    
    /** returns the element at the given index for the given view mode */
    protected abstract Object elementAt(int index, int mode);
    
    protected abstract V setValue(int index, V value);
    
    protected abstract void put(K key, V value);
    
    protected abstract int size();

    /** returns the map that backs this collection */
    protected abstract Map<K,V> getDelegate();
    protected abstract void clear();
    protected abstract int indexOfKey(Object key);
    protected abstract int indexOfValue(Object value);
    protected abstract void removeAt(int index);
}
