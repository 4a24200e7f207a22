/*
 * Gives a live value view of an AbstractMapCollection. Lookups, removals and clear go straight to
 * the backing map, while add and addAll throw because a value cannot be added without a key.
 * Element access passes 1 to the map's elementAt, toArray and ArrayMapIterator, so any change made
 * through the view changes the map.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

final class MapValuesCollection implements Collection {
	final AbstractMapCollection map;
	
	MapValuesCollection(AbstractMapCollection map) {
		this.map = map;
	}
	
	@Override
	public boolean add(Object object) {
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean addAll(Collection objects) {
		throw new UnsupportedOperationException();
	}
	@Override
	public void clear() {
		map.clear();
	}
	@Override
	public boolean contains(Object object) {
		return map.indexOfValue(object) >= 0;
	}
	@Override
	public boolean containsAll(Collection objects) {
		boolean contains = true;
		for (Object object : objects) {
			// Stops at the first missing element; empty input returns true.
			if (contains(object) == false) {
				contains = false;
				break;
			}
		}
		return contains;
	}
	@Override
	public boolean isEmpty() {
		return map.size() == 0;
	}
	@Override
	public Iterator iterator() {
		return new ArrayMapIterator(this.map, 1);
	}
	@Override
	public boolean remove(Object object) {
		boolean removed;
		// Removes just the one entry at the index indexOfValue reports, even if the value appears
		// under several keys.
		int index = map.indexOfValue(object);
		if (index >= 0) {
			map.removeAt(index);
			removed = true;
		} else {
			removed = false;
		}
		return removed;
	}
	@Override
	public boolean removeAll(Collection objects) {
		boolean changed = false;
		int size = map.size();
		for (int i = 0; i < size; i++) {
			if (objects.contains(map.elementAt(i, 1))) {
				// removeAt shifts later entries down, so i and size both drop by one. That
				// rechecks the entry moved into slot i and keeps the loop in range. Example: size
				// 3 with a match at 0 leaves i at 0 and size at 2.
				map.removeAt(i);
				i--;
				size--;
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public boolean retainAll(Collection values) {
		boolean changed = false;
		int size = map.size();
		for (int i = 0; i < size; i++) {
			// Uses the same shifting loop as removeAll, but removes entries whose value is not in
			// values.
			if (! values.contains(map.elementAt(i, 1))) {
				map.removeAt(i);
				i--;
				size--;
				changed = true;
			}
		}
		return changed;
	}
	@Override
	public int size() {
		return map.size();
	}
	@Override
	public Object[] toArray() {
		return map.toArray(1);
	}
	@Override
	public Object[] toArray(Object[] array) {
		return map.toArray(array, 1);
	}
}
