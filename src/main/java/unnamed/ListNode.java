package unnamed;

public abstract class ListNode<T extends ListNode>
{
	T prev;
	T next;

	/**
	 * Null when the node is in no list; only IntrusiveList sets and clears it.
	 */
	IntrusiveList owner;

	/**
	 * Gets the previous element in the list, or null for the first element
	 * or an item not in a list.
	 */
	public final T getPrev()
	{
		return (T) prev;
	}

	public final T getNext()
	{
		return (T) next;
	}

	public final boolean hasPrev()
	{
		return prev != null;
	}

	public final boolean hasNext()
	{
		return next != null;
	}

	public final boolean isLast()
	{
		if (owner == null)
		{
			throw new IllegalArgumentException("Item not in a list");
		}

		return next == null;
	}

	public void remove()
	{
		if (owner == null)
		{
			throw new IllegalArgumentException("Item not in a list");
		}

		// Goes through the owner so head, tail and size stay consistent.
		owner.remove(this);
	}
}
