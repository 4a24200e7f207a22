/*
 * Exposes the array-based storage inherited from ArrayMap2 through java.util.Map. The entry, key
 * and value views all come from one adapter, created on first use and kept in mapView, so later
 * calls reuse it.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * {@link Map} on top of {@link ArrayMap2}, with lazily created collection views.
 */
public class ArrayBackedMap<K, V> extends ArrayMap2<K, V> implements Map<K, V> {
    AbstractMapCollection<K, V> mapView;

    public ArrayBackedMap() {
    }

    public ArrayBackedMap(int initialCapacity) {
        super(initialCapacity);
    }

    private AbstractMapCollection<K, V> getMapView() {
        if (mapView == null) {
            mapView = new MapCollectionAdapter(this);
        }
        return mapView;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Reserving room for size plus the incoming count avoids repeated growth in the loop;
        // duplicate keys overwrite, so some reserved room may go unused.
        ensureCapacity(size + map.size());
        for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    public boolean retainAll(Collection<?> collection) {
        return AbstractMapCollection.retainAllKeys(this, collection);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return getMapView().getEntrySet();
    }

    @Override
    public Set<K> keySet() {
        return getMapView().getKeySet();
    }

    @Override
    public Collection<V> values() {
        return getMapView().getValues();
    }
}
