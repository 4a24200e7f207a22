/*
 * Holds the tiles of one map in a region; create loads them from a resource file with
 * WorldMapLoader, and the map is registered in a static table under an id built from the region
 * name and its order. generate runs once per map under its lock: it sorts the tiles, loading their
 * battles, then uses a Random seeded only from order to give drops to tiles without one and to
 * pick featured tiles, and finally resets and builds each tile's battles. Level range, scale and
 * the cumulative tile count depend on order and on the previous map in the region.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * Map for a zone.
 */
public class WorldMap implements Comparable {

    private static Logger log = new Logger( WorldMap.class );
    /**
     * Filled by register; a second map with an id already present is flagged and then replaces the
     * first.
     */
    private static HashMap<Uid, WorldMap> mapsById = new HashMap<Uid, WorldMap>();

    protected static WorldMap create( World zone, ResourceSource file ) {

        WorldMap map = new WorldMap( zone, file );
        WorldMapLoader parser = new WorldMapLoader();
        parser.parse( file, map );
        return map;
    }

    private final ResourceSource file;
    private final World region;

    public ResourceSource getFile() {

        return file;
    }

    public World getRegion() {

        return region;
    }

    private int order;
    private Uid id;

    public void setOrder( int order ) {

        this.order = order;
        // E.g. region Forest with order 7 gives the label @Map-Forest-007@; setOrder is what
        // assigns the id and registers the map.
        this.id = Uid.fromLabel( StringUtil.format( "@Map-%s-%03d@", region.getName(), order ) );
        register();
    }

    public int getOrder() {

        return order;
    }

    private ArrayList<Quest> tiles = new ArrayList<Quest>();

    public ArrayList<Quest> getTiles() {

        log.assertNotNull( tiles, "wtf?" );
        return tiles;
    }

    public Quest getFirstTile() {

        return tiles.get( 0 );
    }

    public Quest getLastTile() {

        return tiles.get( tiles.size() -1 );
    }

    public Quest getTileByOrder( int order ) {

        // Linear scan returning the first tile with that order, or null.
        for( Quest tile : tiles ) {
            if ( tile.order == order ) {
                return tile;
            }
        }
        return null;
    }

    public WorldMap( World region, ResourceSource file ) {

        this.region = region;
        this.file = file;
    }

    public void addTile(
            int x, int y, int order,
            ArrayList<QuestReference> nextQuests,
            QuestSet requiredQuests,
            Drop primaryDrop,
            Story story) {

        Quest tile = Quest.create();
        tile.x = x;
        tile.y = y;
        tile.order = order;
        tile.setMap( this );

        tile.setStory( story );
        tile.nextQuests.addAllPending( nextQuests );
        tile.setRequiredQuests( requiredQuests );
        tile.setPrimaryDrop( primaryDrop );
        tiles.add( tile );
    }

    private boolean sorted = false;

    private synchronized void sortTiles() {
        // Runs once; tiles are sorted before generate draws random numbers, so each draw lands on
        // the same tile whatever order the tiles were added in.
        if ( !sorted ) {
            for ( Quest tile : tiles ) {
                tile.loadBattles();
            }
            Collections.sort( tiles );
            sorted = true;
        }
    }

    public boolean isFirst() {

        return order == 1;
    }

    public boolean isFinal() {

        return this == getRegion().getLastMap();
    }

    public WorldMap getPrevious() {

        // Region maps are zero-indexed while order is one-based, so order 3 reads index 1.
        return order == 1 ? null : (WorldMap) getRegion().getMaps().get( order - 1 - 1 );
    }

    private void assignRandomItems( Random random ) {

        for ( Quest tile : tiles ) {
            if ( !tile.hasPrimaryDrop() ) {
                tile.setPrimaryDrop( Drop.randomMidSilver( random ) );
            }
        }
    }

    private void pickFeaturedTiles( Random random ) {

        ArrayList<Quest> modifiable = new ArrayList<Quest>();
        for ( Quest tile : tiles ) {
            if ( !tile.isStageStartSpecial() ) {
                modifiable.add( tile );
            }
        }

        // about two thirds of the eligible tiles
        int targetCount = Math.round( modifiable.size() * 0.6666667f );
        ArrayList<Quest> picked = new ArrayList<Quest>();

        // On the first map the second tile is picked first when eligible, and it counts against
        // the target.
        if ( isFirst() && getTiles().size() >= 2 ) {
            Quest theTile = getTiles().get( 1 );
            if ( modifiable.remove( theTile ) ) {
                picked.add( theTile );
                targetCount--;
            }
        }

        while ( targetCount-- > 0 ) {
            Quest item = (Quest) StringUtil.pickRandomFrom( modifiable, random );
            picked.add( item );
        }
        for ( Quest tile : tiles ) {
            tile.initBattleDrops2( picked );
        }
    }

    // make sure this doesn't happen twice
    protected synchronized void generate() {

        if ( !generated ) {

            long t0 = SystemClock.uptimeMillis();
            // The seed depends only on order, e.g. order 2 passes 11806.
            Random random = Checksum.seededRandom( order * 5903 );

            sortTiles();

            long t1 = SystemClock.uptimeMillis();
            assignRandomItems( random );
            pickFeaturedTiles( random );
            prepareTiles();
            finishTiles();

            long t2 = SystemClock.uptimeMillis();
            log.debug( "gi01 ", getOrder(), " ", t1-t0,
                    ", ", t2-t0 );

            generated = true;
        }
    }

    private boolean generated = false;

    public boolean isGenerated() {
        return generated;
    }

    private void prepareTiles() {

        for ( Quest tile : tiles ) {
            tile.resetBattleItems();
        }
    }

    private void finishTiles() {

        for ( Quest tile : tiles ) {
            tile.buildBattles();
        }
    }

    public int getBaseLevel() {

        return order == 1 ? 5 : 6;
    }

    public int getMaxLevel() {

        // Order 1 spans levels 5 to 7; later maps span 6 to 9.
        return getBaseLevel() + ( order == 1 ? 2 : 3 );
    }

    public boolean isLocked() {

        // Needs at least one tile, since ArrayList.get(0) throws on an empty list.
        return getFirstTile().isLocked();
    }

    public boolean isFinished() {
        for ( Quest tile : getTiles() ) {
            if ( !tile.isComplete() ) {
                return false;
            }
        }
        return true;
    }

    public boolean hasUnlockable() {

        boolean result = false;

        // True as soon as a tile is unlocked but not complete; otherwise false.
        for ( Quest tile : getTiles() ) {
            if ( !tile.isLocked() ) {
                if ( !tile.isComplete() ) {
                    return true;
                }
            }
        }
        return result;
    }

    public int getBonusOffset() {

        return StringUtil.isBonusEnabled() ? 1 : 0;
    }

    @Override
    public int compareTo( Object another ) {

        return compareOrder( (WorldMap) another );
    }

    public int compareOrder( WorldMap another ) {

        if ( order == another.order ) {
            log.note( "dup?" );
        }
        // Ascending by order; equal orders give 0 after a note.
        return order - another.order;
    }

    public void warnIfEmpty() {

        if ( tiles.size() < 1 ) {
            log.error( file, " empty" );
        }
    }

    @Override
    public String toString() {

        return file.filename + " #" + order;
    }

    public String getNameKey() {
        
        return "map_" + order;
    }

    public void register() {
        
        log.expectFalse( mapsById.containsKey( id ), "dup ", id );
        mapsById.put( id, this );
    }

    public int countTiles() {

        int n = getTiles().size();
        WorldMap previous = getPrevious();
        // Recurses through every earlier map, so maps of 5, 6 and 4 tiles give 15 for the third.
        return previous != null ? n + previous.countTiles() : n;
    }

    public float getScale() {

        // A map that is both first and final gets 1.
        return isFirst() ? 1f : isFinal() ? 2f : 1.5f;
    }
}
