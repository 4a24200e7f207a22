/*
 * Presents the keys of an AbstractMapCollection as a Set backed by that map. Reads and removals go
 * straight to the map, while add and addAll throw UnsupportedOperationException. Every accessor
 * reads column 0 of the map, through elementAt(i, 0), ArrayMapIterator(map, 0) or toArray with 0.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

final class MapKeySetView
    implements Set
{

    MapKeySetView(AbstractMapCollection map)
    {
        this.map = map;
    }

    public boolean add(Object object)
    {
        throw new UnsupportedOperationException();
    }

    public boolean addAll(Collection collection)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Clears the whole backing map, values included.
     */
    public void clear()
    {
        map.clear();
    }

    public boolean contains(Object object)
    {
        return map.indexOfKey(object) >= 0;
    }

    public boolean containsAll(Collection collection)
    {
        return AbstractMapCollection.containsAllKeys(map.getDelegate(), collection);
    }

    public boolean equals(Object object)
    {
        return AbstractMapCollection.equalsSetImpl(this, object);
    }

    public int hashCode()
    {
        // Sums the key hash codes, counting null as 0, so the result does not depend on order. For
        // example, keys hashing to 5 and 7 give 12.
        int sum = 0;
        for(int i = map.size() - 1; i >= 0; i--)
        {
            Object obj = map.elementAt(i, 0);
            sum += obj == null ? 0 : obj.hashCode();
        }

        return sum;
    }

    public boolean isEmpty()
    {
        return map.size() == 0;
    }

    public Iterator iterator()
    {
        return new ArrayMapIterator(map, 0);
    }

    public boolean remove(Object object)
    {
        // Returns false and leaves the map unchanged when the key is absent. Otherwise it removes
        // the whole entry.
        boolean flag = true;
        int index = map.indexOfKey(object);
        if(index >= 0)
            map.removeAt(index);
        else
            flag = false;
        return flag;
    }

    public boolean removeAll(Collection collection)
    {
        return AbstractMapCollection.removeAllKeys(map.getDelegate(), collection);
    }

    public boolean retainAll(Collection collection)
    {
        return AbstractMapCollection.retainAllKeys(map.getDelegate(), collection);
    }

    public int size()
    {
        return map.size();
    }

    public Object[] toArray()
    {
        return map.toArray(0);
    }

    public Object[] toArray(Object aobj[])
    {
        return map.toArray(aobj, 0);
    }

    final AbstractMapCollection map;
}
