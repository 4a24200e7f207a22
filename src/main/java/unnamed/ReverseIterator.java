package unnamed;

import java.util.Iterator;

/**
 * An iterator that goes backwards, from the tail back toward the head.
 */
class ReverseIterator
implements Iterator
{
	private ListNode lastReturned;
	private ListNode prevNode;

	@Override
	public Object next() {
		return advance();
	}

	/**
	 * @param prevNode node to be returned on the first call to next()
	 */
	protected ReverseIterator(ListNode prevNode)
	{
		this.prevNode = prevNode;
	}

	@Override
	public boolean hasNext()
	{
		return prevNode != null;
	}

	public ListNode advance()
	{
		lastReturned = prevNode;
		// prev is read before the caller can remove lastReturned, so remove() mid-walk keeps the
		// way on.
		prevNode = prevNode.prev;
		return lastReturned;
	}

	@Override
	public void remove()
	{
		lastReturned.remove();
	}
}
