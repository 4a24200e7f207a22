package unnamed;

import java.util.Map;

/**
 * Exposes an {@link ArrayMap}'s size, backing array and mutators to {@link AbstractMapCollection}.
 */
@SuppressWarnings("SpellCheckingInspection")
class MapCollectionAdapter extends AbstractMapCollection
{
    MapCollectionAdapter(ArrayMap map)
    {
        // The adapter holds the map itself, not a copy, so every change goes straight through to
        // it.
        this.map = map;
    }

    final ArrayMap map;

    @Override
    protected int getSize()
    {
        return map.mSize;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object getEntryAt(int index, int offset)
    { // keys and values are interleaved in the backing array
        // Keys sit at even slots and values at odd ones: index 2 with offset 1 reads slot 5, the
        // value of the third entry.
        return map.mArray[(index << 1) + offset];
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
    protected Map getMap()
    {
        return map;
    }

    @Override
    protected void putEntry(Object k, Object v)
    {
        map.put(k,v);
    }

    @Override
    protected Object setValueAt(int index, Object newValue)
    {
        return map.setValueAt(index, newValue);
    }

    @Override
    protected void removeEntryAt(int index)
    {
        map.removeAt(index);
    }

    @Override
    protected void clearEntries()
    {
        map.clear();
    }
}
