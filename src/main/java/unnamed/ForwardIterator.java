package unnamed;

import java.util.Iterator;

class ForwardIterator
implements Iterator
{
	private ListNode lastReturned;
	private ListNode nextNode;

	@Override
	public Object next() {
		return advance();
	}

	/**
	 * @param nextNode node to be returned on first call to next()
	 */
	protected ForwardIterator(ListNode nextNode)
	{
		this.nextNode = nextNode;
	}

	@Override
	public boolean hasNext()
	{
		return nextNode != null;
	}

	public ListNode advance()
	{
		lastReturned = nextNode;
		// next is read before the caller can remove lastReturned, so remove() mid-walk keeps the
		// way on; past the end this throws.
		nextNode = nextNode.next;
		return lastReturned;
	}

	/**
	 * Removes the last object returned by next.
	 *
	 * Cannot be called if the parent list is locked.
	 */
	@Override
	public void remove()
	{
		lastReturned.remove();
	}
}
