/*
 * Holds a map, the castles on it, and the challenge castle among them, which is found once in the
 * constructor. The getters return the stored objects themselves, so a change made to the returned
 * list is not reflected in challengeCastle.
 */
package unnamed;

import java.util.ArrayList;

public class CastleSet
{
    private static Logger log = new Logger(CastleSet.class);

    /*
        data class holding a map, the castles on that map, and the one
        challenge castle among them.
    */

    private final Map3D map;
    private final ArrayList<Castle> castles;
    private final Castle challengeCastle;

    public CastleSet(Map3D map, ArrayList<Castle> castles)
    {
        log.assertNotNull(map, "map3D is null");
        log.assertNotNull(castles, "castles is null");

        this.map = map;
        this.castles = castles;

        // Stays null when no castle is a challenge. With more than one, the assertion reports it,
        // and the loop keeps the last match if execution continues.
        Castle chalCastle = null;
        for (Castle c : castles)
        {
            if (c.isChallenge())
            {
                log.assertNull(chalCastle, ">1 challenge castle?");
                chalCastle = c;
            }
        }
        this.challengeCastle = chalCastle;
    }

    public Map3D getMap()
    {
        return map;
    }

    public ArrayList<Castle> getCastles()
    {
        return castles;
    }

    public Castle getChallengeCastle()
    {
        return challengeCastle;
    }

}
