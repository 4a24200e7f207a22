/*
 * Adapts an ArrayBackedMap to the hooks of AbstractMapCollection by forwarding each size, lookup
 * and mutation call straight to the map. Only elementAt reaches into the map's fields, reading the
 * backing array where keys and values sit in adjacent slots. The adapter keeps no state of its
 * own, so every change made through it lands in the map at once.
 */
package unnamed;

import java.util.Map;

/**
 * Exposes an {@link ArrayMap}'s size, backing array and mutators to {@link AbstractMapCollection}.
 */
@SuppressWarnings("SpellCheckingInspection")
class MapCollectionAdapter extends AbstractMapCollection
{
    MapCollectionAdapter(ArrayBackedMap map)
    {
        this.map = map;
    }

    /**
     * Shared reference to the wrapped map; the adapter copies nothing, so reads always reflect the
     * map's current contents.
     */
    final ArrayBackedMap map;

    @Override
    protected int size()
    {
        return map.size;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object elementAt(int index, int offset)
    { // keys and values are interleaved in the backing array
        // Each entry takes two slots, so index is doubled by the shift; entry 2 with offset 1
        // reads array[5].
        return map.array[(index << 1) + offset];
    }

    @Override
    protected int indexOfKey(Object k)
    {
        return map.indexOfKey(k);
    }

    @Override
    protected int indexOfValue(Object v)
    {
        return map.indexOfValue(v);
    }

    @Override
    protected Map getDelegate()
    {
        return map;
    }

    @Override
    protected void put(Object k, Object v)
    {
        map.put(k,v);
    }

    @Override
    protected Object setValue(int index, Object newValue)
    {
        return map.setValueAt(index, newValue);
    }

    @Override
    protected void removeAt(int index)
    {
        map.removeAt(index);
    }

    @Override
    protected void clear()
    {
        map.clear();
    }
}
