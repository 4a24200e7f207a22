/*
 * Pairs a game item with a level and treats two pairs as equal when both the item and the level
 * are equal. The one-argument constructor gives a BaseWeapon level 1 and any other item level -1.
 * getWeapon checks that the item is a weapon before casting it.
 */
package unnamed;

// An item with level.
public final class LeveledItem {
    private static Logger log = new Logger(LeveledItem.class);

    private final GameItem item;
    private final int level;

    public LeveledItem(GameItem item) {
        log.requireNonNull(item, "item is null");
        this.item = item;

        // The only item that has default level is BaseWeapon with 1
        level = (item instanceof BaseWeapon) ? 1 : -1;
    }

    public LeveledItem(GameItem item, int level) {
        log.requireNonNull(item, "item is null");
        this.item = item;
        this.level = level;
    }

    public GameItem getItem() {
        return item;
    }

    /**
     * Call isWeapon first; for a non-weapon, the state check is reported before the cast is
     * attempted.
     */
    public BaseWeapon getWeapon() {
        log.checkState(item instanceof BaseWeapon, "not a weapon ", item);
        return (BaseWeapon)item;
    }

    public int getLevel() {
        return level;
    }

    public boolean isWeapon() {
        return item instanceof BaseWeapon;
    }

    @Override
    public String toString() {
        return item.toString();
    }

    @Override
    public int hashCode() {
        // Combines the item hash and the level the same way equals compares them. For example, an
        // item hash of 0 with level 1 gives (0+31)*31+1 = 962.
        return (((item == null) ? 0 : item.hashCode()) + 31) * 31 + level;
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj){ return true; }
        if (obj == null){ return false; }
        if (getClass() != obj.getClass()){ return false; }

        final LeveledItem other = (LeveledItem) obj;

        if (level != other.level) { return false; }

        if (item == null) {
            if (other.item != null) {
                return false;
            }
        } else if (!item.equals(other.item)) {
            return false;
        }

        return true;
    }
}
