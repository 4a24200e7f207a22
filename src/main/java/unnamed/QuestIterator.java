/*
 * Walks a world's quest list and yields only unlocked quests whose completion state equals the
 * flag given at construction.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

class QuestIterator implements Iterator {
    final World world;
    final boolean completed;
    private final List<Quest> quests;
    private final int length;
    private int index;
    private Quest nextQuest;

    /**
     * The list and its size are read once here, so this iterator works from that list and length
     * for its whole life.
     */
    QuestIterator(World world, boolean completed) {
        this.world = world;
        this.completed = completed;
        quests = world.getQuests();
        length = quests.size();
        index = 0;
        nextQuest = null;
    }

    @Override
    public Object next() {
        return nextQuest();
    }

    /**
     * Scans forward from index to the next match and caches it in nextQuest. While a quest is
     * cached it is returned without scanning, so hasNext can be called repeatedly without skipping
     * quests.
     */
    private Quest findNext() {
        if (nextQuest == null) {
            while (index < length) {
                Quest nextQuest = quests.get(index++);
                if (!nextQuest.isLocked() && (nextQuest.isComplete() == completed)) {
                    this.nextQuest = nextQuest;
                    break;
                }
            }
        }
        return nextQuest;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("iterateQuests cannot remove");
    }

    /**
     * Clears the cache so the next call scans onward; throws NoSuchElementException once no match
     * remains.
     */
    public Quest nextQuest() {
        Quest quest = findNext();
        if (quest != null) {
            nextQuest = null;
            return quest;
        }
        throw new NoSuchElementException("No next");
    }

    @Override
    public boolean hasNext() {
        return findNext() != null;
    }
}
