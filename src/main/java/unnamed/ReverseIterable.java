package unnamed;

import java.util.Iterator;

/**
 * An Iterable that iterates in the reverse direction over the given list.
 */

class ReverseIterable implements Iterable
{
	final IntrusiveList list;

	ReverseIterable(IntrusiveList list)
	{
		this.list = list;
	}

	@Override
	public Iterator iterator() {
		// Each call starts a new walk from the list's current tail.
		return list.descendingIterator();
	}
}
