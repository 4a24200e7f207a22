/*
 * Lets a for-each loop walk a world's unlocked, incomplete quests, with a fresh QuestIterator each
 * time.
 */
package unnamed;

import java.util.Iterator;

class QuestIterable implements Iterable<Quest> {
    final World world;

    QuestIterable(World world) { this.world = world; }

    @Override
    public Iterator<Quest> iterator() { return world.iterateQuests(false); }
}
