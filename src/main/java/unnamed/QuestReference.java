/*
 * Points at a quest by its map's order within a world and the quest's order within that map, and
 * looks the quest up only when resolve is called.
 */
package unnamed;

public class QuestReference {
    public final World world;
    public final int mapOrder;
    public final int questOrder;

    public QuestReference(World world, int mapOrder, int questOrder) {
        this.world = world;
        this.mapOrder = mapOrder;
        this.questOrder = questOrder;
    }

    public Quest resolve() {
        // The lookup goes through the world, so the world's maps must already be loaded. A missing
        // map or quest is passed to assertNotNull along with this reference, which prints as, for
        // example, "2.5".
        WorldMap map = world.getMapByOrder(mapOrder);
        QuestSet.log.assertNotNull(map, "Did not find referenced map ", this);
        Quest quest = map.getTileByOrder(questOrder);
        QuestSet.log.assertNotNull(quest, "Did not find referenced quest ", this);
        return quest;
    }

    @Override
    public String toString() {
        return mapOrder + "." + questOrder;
    }
}
