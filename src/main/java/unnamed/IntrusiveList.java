package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * An intrusive linked list implementation. This differs from the java.util.LinkedList
 * implementation in that the list is built using pointers that belong to the elements
 * themselves. The list itself does not require additional memory for structure. Also,
 * when flagged as "locked," the list rejects changes. Finally, because each element
 * knows its list, it can remove itself directly.
 * <p>
 *   On the negative side, the list <em>must</em> manage the link fields in
 *   every object contained by it, so an object can be a member of only one
 *   list at a time.
 */
public class IntrusiveList<T extends ListNode>
		implements Iterable<T>, java.util.Collection<T>
{
	/**
	 * The first node, null if there is none.
	 */
	private T head;
	/**
	 * head.prev and tail.next are always null; both are null when size is 0.
	 */
	private T tail;

	private int size;

	/**
	 * This list is locked against changes.
	 */
	private boolean locked = false;

	@Override
	public boolean add(T item)
	{
		return append(item);
	}

	public IntrusiveList()
	{
		// locked is still false here, so this only resets the fields.
		clear();
	}

	/**
	 * Gets the head of the list. This is fast compared to iterating with
	 * the iterator because no object is needed.
	 */
	public T getHead()
	{
		return head;
	}

	public T getTail()
	{
		return tail;
	}

	/**
	 * If locked, this list becomes, by design, unmodifiable.
	 */
	public void lock()
	{
		// Nothing unlocks; after this append, remove and clear throw IllegalStateException.
		this.locked = true;
	}

	public boolean append(T node)
	{
		if (locked)
		{
			throw new IllegalStateException("Unmodifiable");
		}
		// Any owner, this list included, is rejected, so a node can appear only once in one list.
		if (node.owner != null)
		{
			throw new IllegalArgumentException("Item already in a list");
		}

		node.owner = this;

		if (tail != null)
		{
			tail.next = node;
		}
		else
		{
			head = node;
		}

		node.prev = tail;
		node.next = null;

		tail = node;
		++this.size;

		return true;
	}

	@Override
	public Iterator<T> iterator()
	{
		return new ForwardIterator(head);
	}

	public Iterator<T> descendingIterator()
	{
		return new ReverseIterator(tail);
	}

	/**
	 * Returns an Iterable that iterates in the reverse direction.
	 */
	public Iterable<T> reverseView()
	{
		return new ReverseIterable(this);
	}

	@Override
	public boolean addAll(Collection<? extends T> ts)
	{
		for (T t : ts)
		{
			append(t);
		}

		// Always returns true; if append throws, the items before it stay appended.
		return true;
	}

	@Override
	public void clear()
	{
		if (locked)
		{
			throw new IllegalStateException("Unmodifiable");
		}

		// The iterator reads next before the loop nulls it, so unlinking each node does not end
		// the walk early.
		Iterator<T> it = iterator();

		while (it.hasNext())
		{
			T node = it.next();
			node.owner = null;
			node.prev = null;
			node.next = null;
		}

		this.head = null;
		this.tail = null;
		this.size = 0;
	}

	/**
	 * Returns true if the supplied item is contained in this list. An item
	 * may not be simultaneously contained by two IntrusiveLists.
	 */
	@SuppressWarnings("SuspiciousMethodCalls")
	@Override
	public boolean contains(Object o)
	{
		// O(1) through owner, with no walk; o must be null or a ListNode or the cast fails.
		return o == null? false : ((T) o).owner == this;
	}

	@Override
	public boolean containsAll(Collection<?> objects)
	{
		for (Object o : objects)
		{
			if (!this.contains(o))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean isEmpty()
	{
		return this.size == 0;
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	@Override
	public boolean remove(Object o)
	{
		if (locked)
		{
			throw new IllegalStateException("Unmodifiable");
		}

		T node = (T) o;
		// A node of another list or of none returns false and changes nothing.
		if (node.owner != this)
		{
			return false;
		}

		T next = (T) node.next;
		T prev = (T) node.prev;

		if (prev != null)
		{
			prev.next = next;
		}
		else
		{
			head = next;
		}

		if (next != null)
		{
			next.prev = prev;
		}
		else
		{
			tail = prev;
		}

		--this.size;
		node.owner = null;
		node.next = null;
		node.prev = null;

		return true;
	}

	@Override
	public boolean removeAll(Collection<?> objects)
	{
		boolean changed = false;
		for (Object o : objects)
		{
			if (remove(o))
			{
				changed = true;
			}
		}

		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> objects)
	{
		throw new UnsupportedOperationException("Unsupported");
	}

	@Override
	public int size()
	{
		return this.size;
	}

	@Override
	public Object[] toArray()
	{
		Object[] copy = new Object[this.size];
		Iterator<T> it = iterator();
		int i = 0;
		while (it.hasNext())
		{
			copy[i++] = it.next();
		}

		return copy;
	}

	@SuppressWarnings("SuspiciousSystemArraycopy")
	@Override
	public <T1> T1[] toArray(T1[] contents)
	{
		// A larger array keeps its old contents past size.
		T1[] copy = contents.length < this.size?
				Arrays.copyOf(contents, this.size) :
				contents;

		Iterator<T> it = iterator();
		int i = 0;
		while (it.hasNext())
		{
			copy[i++] = (T1) it.next();
		}

		return copy;
	}

	/**
	 * Gets a string describing the list.
	 * @return a debug-style string describing the list, showing at most 100 items
	 */
	@Override
	public String toString()
	{
		/*
		 * Rough capacity estimate.
		 */
		StringBuilder sb = new StringBuilder(10 + 3 * Math.min(size, 100));
		// Capacity is 10 plus 3 per item: 5 items give 25.
		sb.append(size).append(":{");

		boolean first = true;
		int i = 0;
		for (T node : this)
		{
			// After 100 items the rest are shown as " ...".
			if (i++ >= 100)
			{
				sb.append(" ...");
				break;
			}

			if (first)
			{
				first = false;
			}
			else
			{
				sb.append(", ");
			}

			sb.append(node);
		}

		return sb.append("}").toString();
	}
}
