/*
 * Runs the world's unlockMaps on whatever thread executes this task.
 */
package unnamed;

class WorldInitTask implements Runnable {
    final World world;

    WorldInitTask(World world) {
        this.world = world;
    }

    @Override
    public void run() {
        world.unlockMaps();
    }
}
