/*
 * Maps a challenge battle to the level its opponent should have, using a fixed table keyed by
 * world order, stage order within that world, and battle number within that stage.
 * getOpponentLevel reads those three numbers from the battle and its quest, then scans the table
 * for the row whose three keys all match and returns that row's opponent level. The table is built
 * once, when the class loads, and each row is an immutable record of four ints. A battle whose
 * keys have no row makes the lookup throw, so every challenge battle the game can start needs a
 * row here.
 */
package unnamed;

/**
 * Final but with a public constructor: instances are plain value rows, while the shared table and
 * the lookup live in statics.
 */
public final class ChallengeLevel
{
  /**
   * One logger for the class, used by the static lookup to report a non-challenge quest.
   */
  private static final Logger log = new Logger(ChallengeLevel.class);
  
  /**
   * Rows are grouped by stage, and each stage's battle numbers run upward from 1 with no gaps,
   * e.g. world order 1 stage 1 holds battles 1 to 4 and stage 2 holds battles 1 to 5. World 1
   * comes first, then worlds 2 and 3 alternate stage by stage, then world 4. Row order does not
   * change any result while no two rows share the same three keys, because the scan returns the
   * first match. Adding a stage means adding one row per battle number it can start.
   */
  private static final ChallengeLevel[] LEVELS = {
          // world order 1
          new ChallengeLevel(1, 1, 1, 1), //1-S1
          new ChallengeLevel(1, 1, 2, 1),
          new ChallengeLevel(1, 1, 3, 1),
          new ChallengeLevel(1, 1, 4, 1),
          new ChallengeLevel(1, 2, 1, 1), //1-S2
          new ChallengeLevel(1, 2, 2, 1),
          new ChallengeLevel(1, 2, 3, 1),
          new ChallengeLevel(1, 2, 4, 2),
          new ChallengeLevel(1, 2, 5, 2),
          new ChallengeLevel(1, 3, 1, 2), //1-S3
          new ChallengeLevel(1, 3, 2, 2),
          new ChallengeLevel(1, 3, 3, 2),
          new ChallengeLevel(1, 3, 4, 2),
          new ChallengeLevel(1, 3, 5, 2),
          new ChallengeLevel(1, 3, 6, 2),
          new ChallengeLevel(1, 3, 7, 1),
          new ChallengeLevel(1, 4, 1, 2), //1-S4
          new ChallengeLevel(1, 4, 2, 2),
          new ChallengeLevel(1, 4, 3, 2),
          new ChallengeLevel(1, 4, 4, 2),
          new ChallengeLevel(1, 4, 5, 2),
          new ChallengeLevel(1, 5, 1, 3), //1-S5
          new ChallengeLevel(1, 5, 2, 3),
          new ChallengeLevel(1, 5, 3, 3),
          new ChallengeLevel(1, 5, 4, 3),
          new ChallengeLevel(1, 5, 5, 3),
          new ChallengeLevel(1, 5, 6, 2),
          new ChallengeLevel(1, 5, 7, 2),
          new ChallengeLevel(1, 5, 8, 2),
          new ChallengeLevel(1, 6, 1, 3), //1-S6
          new ChallengeLevel(1, 6, 2, 3),
          new ChallengeLevel(1, 6, 3, 3),
          new ChallengeLevel(1, 6, 4, 3),
          new ChallengeLevel(1, 6, 5, 3),
          new ChallengeLevel(1, 6, 6, 3),
          new ChallengeLevel(1, 7, 1, 2), //1-S7
          new ChallengeLevel(1, 7, 2, 2),
          new ChallengeLevel(1, 7, 3, 2),
          new ChallengeLevel(1, 7, 4, 2),
          new ChallengeLevel(1, 7, 5, 2),
          new ChallengeLevel(1, 7, 6, 4),
          new ChallengeLevel(1, 7, 7, 4),
          new ChallengeLevel(1, 7, 8, 2),
          new ChallengeLevel(1, 7, 9, 3),

          // world order 2
          new ChallengeLevel(2, 1, 1, 3), //2-S1
          new ChallengeLevel(2, 1, 2, 3),
          new ChallengeLevel(2, 1, 3, 3),
          new ChallengeLevel(2, 1, 4, 3),
          new ChallengeLevel(2, 1, 5, 3),
          new ChallengeLevel(2, 1, 6, 3),
          new ChallengeLevel(2, 1, 7, 3),
          new ChallengeLevel(2, 1, 8, 3),
          new ChallengeLevel(2, 1, 9, 3),
          
          // world order 3
          new ChallengeLevel(3, 1, 1, 3), //3-S1
          new ChallengeLevel(3, 1, 2, 3),
          new ChallengeLevel(3, 1, 3, 3),
          new ChallengeLevel(3, 1, 4, 3),
          new ChallengeLevel(3, 1, 5, 3),
          new ChallengeLevel(3, 1, 6, 4),
          new ChallengeLevel(3, 1, 7, 4),
          new ChallengeLevel(3, 1, 8, 4),
          new ChallengeLevel(3, 1, 9, 4),
          
          // world order 2
          new ChallengeLevel(2, 2, 1, 4), //2-S2
          new ChallengeLevel(2, 2, 2, 4),
          new ChallengeLevel(2, 2, 3, 4),
          new ChallengeLevel(2, 2, 4, 4),
          new ChallengeLevel(2, 2, 5, 4),
          new ChallengeLevel(2, 2, 6, 4),
          new ChallengeLevel(2, 2, 7, 4),

          // world order 3
          new ChallengeLevel(3, 2, 1, 5), //3-S2
          new ChallengeLevel(3, 2, 2, 5),
          new ChallengeLevel(3, 2, 3, 5),
          new ChallengeLevel(3, 2, 4, 5),
          new ChallengeLevel(3, 2, 5, 5),
          new ChallengeLevel(3, 2, 6, 5),
          new ChallengeLevel(3, 2, 7, 4),
          new ChallengeLevel(3, 2, 8, 4),
          new ChallengeLevel(3, 2, 9, 5),
          new ChallengeLevel(3, 2, 10, 5),

          // world order 2
          new ChallengeLevel(2, 3, 1, 5), //2-S3
          new ChallengeLevel(2, 3, 2, 5),
          new ChallengeLevel(2, 3, 3, 5),
          new ChallengeLevel(2, 3, 4, 5),
          new ChallengeLevel(2, 3, 5, 5),
          new ChallengeLevel(2, 3, 6, 4),
          new ChallengeLevel(2, 3, 7, 4),
          new ChallengeLevel(2, 3, 8, 4),
          new ChallengeLevel(2, 3, 9, 5),

          // world order 3
          new ChallengeLevel(3, 3, 1, 5), //3-S3
          new ChallengeLevel(3, 3, 2, 5),
          new ChallengeLevel(3, 3, 3, 5),
          new ChallengeLevel(3, 3, 4, 5),
          new ChallengeLevel(3, 3, 5, 5),
          new ChallengeLevel(3, 3, 6, 5),
          new ChallengeLevel(3, 3, 7, 5),
          new ChallengeLevel(3, 3, 8, 5),
          new ChallengeLevel(3, 3, 9, 6),
          new ChallengeLevel(3, 3, 10, 6),
          new ChallengeLevel(3, 3, 11, 6),
          new ChallengeLevel(3, 3, 12, 5),
          new ChallengeLevel(3, 3, 13, 5),

          // world order 2
          new ChallengeLevel(2, 4, 1, 5), //2-S4
          new ChallengeLevel(2, 4, 2, 5),
          new ChallengeLevel(2, 4, 3, 5),
          new ChallengeLevel(2, 4, 4, 5),
          new ChallengeLevel(2, 4, 5, 5),
          new ChallengeLevel(2, 4, 6, 5),
          new ChallengeLevel(2, 4, 7, 5),
          new ChallengeLevel(2, 4, 8, 6),
          new ChallengeLevel(2, 4, 9, 6),
          new ChallengeLevel(2, 4, 10, 6),
          new ChallengeLevel(2, 4, 11, 5),

          // world order 3
          new ChallengeLevel(3, 4, 1, 6), //3-S4
          new ChallengeLevel(3, 4, 2, 6),
          new ChallengeLevel(3, 4, 3, 6),
          new ChallengeLevel(3, 4, 4, 5),
          new ChallengeLevel(3, 4, 5, 5),
          new ChallengeLevel(3, 4, 6, 5),
          new ChallengeLevel(3, 4, 7, 5),
          new ChallengeLevel(3, 4, 8, 5),
          new ChallengeLevel(3, 4, 9, 6),
          new ChallengeLevel(3, 4, 10, 6),

          // world order 2
          new ChallengeLevel(2, 5, 1, 6), //2-S5
          new ChallengeLevel(2, 5, 2, 6),
          new ChallengeLevel(2, 5, 3, 6),
          new ChallengeLevel(2, 5, 4, 6),
          new ChallengeLevel(2, 5, 5, 6),
          new ChallengeLevel(2, 5, 6, 6),
          new ChallengeLevel(2, 5, 7, 6),
          new ChallengeLevel(2, 5, 8, 6),
          new ChallengeLevel(2, 5, 9, 5),

          // world order 3
          new ChallengeLevel(3, 5, 1, 6), //3-S5
          new ChallengeLevel(3, 5, 2, 6),
          new ChallengeLevel(3, 5, 3, 6),
          new ChallengeLevel(3, 5, 4, 6),
          new ChallengeLevel(3, 5, 5, 6),
          new ChallengeLevel(3, 5, 6, 6),
          new ChallengeLevel(3, 5, 7, 6),
          new ChallengeLevel(3, 5, 8, 6),
          new ChallengeLevel(3, 5, 9, 6),
          new ChallengeLevel(3, 5, 10, 6),
          new ChallengeLevel(3, 5, 11, 6),

          // world order 2
          new ChallengeLevel(2, 6, 1, 6), //2-S6
          new ChallengeLevel(2, 6, 2, 6),
          new ChallengeLevel(2, 6, 3, 6),
          new ChallengeLevel(2, 6, 4, 6),
          new ChallengeLevel(2, 6, 5, 6),
          new ChallengeLevel(2, 6, 6, 6),
          new ChallengeLevel(2, 6, 7, 6),
          new ChallengeLevel(2, 6, 8, 6),
          new ChallengeLevel(2, 6, 9, 6),
          new ChallengeLevel(2, 6, 10, 6),
          new ChallengeLevel(2, 6, 11, 6),
          new ChallengeLevel(2, 6, 12, 6),

          // world order 3
          new ChallengeLevel(3, 6, 1, 7), //3-S6
          new ChallengeLevel(3, 6, 2, 7),
          new ChallengeLevel(3, 6, 3, 7),
          new ChallengeLevel(3, 6, 4, 7),
          new ChallengeLevel(3, 6, 5, 6),
          new ChallengeLevel(3, 6, 6, 6),
          new ChallengeLevel(3, 6, 7, 6),
          new ChallengeLevel(3, 6, 8, 6),
          new ChallengeLevel(3, 6, 9, 6),

          // world order 2
          new ChallengeLevel(2, 7, 1, 6), //2-S7
          new ChallengeLevel(2, 7, 2, 6),
          new ChallengeLevel(2, 7, 3, 6),
          new ChallengeLevel(2, 7, 4, 6),
          new ChallengeLevel(2, 7, 5, 6),
          new ChallengeLevel(2, 7, 6, 6),
          new ChallengeLevel(2, 7, 7, 6),
          new ChallengeLevel(2, 7, 8, 6),
          new ChallengeLevel(2, 7, 9, 6),
          new ChallengeLevel(2, 7, 10, 6),
          new ChallengeLevel(2, 7, 11, 6),

          // world order 3
          new ChallengeLevel(3, 7, 1, 6), //3-S7
          new ChallengeLevel(3, 7, 2, 6),
          new ChallengeLevel(3, 7, 3, 6),
          new ChallengeLevel(3, 7, 4, 6),
          new ChallengeLevel(3, 7, 5, 6),
          new ChallengeLevel(3, 7, 6, 6),
          new ChallengeLevel(3, 7, 7, 7),
          new ChallengeLevel(3, 7, 8, 7),
          new ChallengeLevel(3, 7, 9, 6),
          new ChallengeLevel(3, 7, 10, 6),
          new ChallengeLevel(3, 7, 11, 6),

          // world order 2
          new ChallengeLevel(2, 8, 1, 7), //2-S8
          new ChallengeLevel(2, 8, 2, 7),
          new ChallengeLevel(2, 8, 3, 7),
          new ChallengeLevel(2, 8, 4, 7),
          new ChallengeLevel(2, 8, 5, 7),
          new ChallengeLevel(2, 8, 6, 7),
          new ChallengeLevel(2, 8, 7, 6),
          new ChallengeLevel(2, 8, 8, 6),
          new ChallengeLevel(2, 8, 9, 7),
          new ChallengeLevel(2, 8, 10, 7),
          new ChallengeLevel(2, 8, 11, 7),

          // world order 3
          new ChallengeLevel(3, 8, 1, 6), //3-S8
          new ChallengeLevel(3, 8, 2, 6),
          new ChallengeLevel(3, 8, 3, 6),
          new ChallengeLevel(3, 8, 4, 7),
          new ChallengeLevel(3, 8, 5, 7),
          new ChallengeLevel(3, 8, 6, 7),
          new ChallengeLevel(3, 8, 7, 7),
          new ChallengeLevel(3, 8, 8, 7),
          new ChallengeLevel(3, 8, 9, 7),
          new ChallengeLevel(3, 8, 10, 7),
          new ChallengeLevel(3, 8, 11, 7),
          new ChallengeLevel(3, 8, 12, 7),

          // world order 2
          new ChallengeLevel(2, 9, 1, 6), //2-S9
          new ChallengeLevel(2, 9, 2, 6),
          new ChallengeLevel(2, 9, 3, 6),
          new ChallengeLevel(2, 9, 4, 6),
          new ChallengeLevel(2, 9, 5, 6),
          new ChallengeLevel(2, 9, 6, 7),
          new ChallengeLevel(2, 9, 7, 7),
          new ChallengeLevel(2, 9, 8, 7),
          new ChallengeLevel(2, 9, 9, 6),
          new ChallengeLevel(2, 9, 10, 6),
          new ChallengeLevel(2, 9, 11, 6),
          new ChallengeLevel(2, 9, 12, 7),

          // world order 3
          new ChallengeLevel(3, 9, 1, 6), //3-S9
          new ChallengeLevel(3, 9, 2, 6),
          new ChallengeLevel(3, 9, 3, 7),
          new ChallengeLevel(3, 9, 4, 7),
          new ChallengeLevel(3, 9, 5, 7),
          new ChallengeLevel(3, 9, 6, 7),
          new ChallengeLevel(3, 9, 7, 7),
          new ChallengeLevel(3, 9, 8, 7),
          new ChallengeLevel(3, 9, 9, 7),
          new ChallengeLevel(3, 9, 10, 7),
          new ChallengeLevel(3, 9, 11, 7),
          new ChallengeLevel(3, 9, 12, 7),

          // world order 4
          new ChallengeLevel(4, 1, 1, 7), //4-S1
          new ChallengeLevel(4, 1, 2, 7),
          new ChallengeLevel(4, 1, 3, 7),
          new ChallengeLevel(4, 1, 4, 7),
          new ChallengeLevel(4, 1, 5, 8),
          new ChallengeLevel(4, 1, 6, 8),
          new ChallengeLevel(4, 1, 7, 7),
          new ChallengeLevel(4, 1, 8, 7),
          new ChallengeLevel(4, 1, 9, 7),
          new ChallengeLevel(4, 1, 10, 7),
          new ChallengeLevel(4, 1, 11, 7),

          // world order 4
          new ChallengeLevel(4, 2, 1, 7), //4-S2
          new ChallengeLevel(4, 2, 2, 7),
          new ChallengeLevel(4, 2, 3, 7),
          new ChallengeLevel(4, 2, 4, 7),
          new ChallengeLevel(4, 2, 5, 7),
          new ChallengeLevel(4, 2, 6, 7),
          new ChallengeLevel(4, 2, 7, 7),
          new ChallengeLevel(4, 2, 8, 7),
          new ChallengeLevel(4, 2, 9, 7),
          new ChallengeLevel(4, 2, 10, 7),
          new ChallengeLevel(4, 2, 11, 8),
          new ChallengeLevel(4, 2, 12, 8),
          new ChallengeLevel(4, 2, 13, 8),
          new ChallengeLevel(4, 2, 14, 8),
          new ChallengeLevel(4, 2, 15, 8),

          // world order 4
          new ChallengeLevel(4, 3, 1, 8), //4-S3
          new ChallengeLevel(4, 3, 2, 8),
          new ChallengeLevel(4, 3, 3, 7),
          new ChallengeLevel(4, 3, 4, 7),
          new ChallengeLevel(4, 3, 5, 7),
          new ChallengeLevel(4, 3, 6, 7),
          new ChallengeLevel(4, 3, 7, 7),
          new ChallengeLevel(4, 3, 8, 7),
          new ChallengeLevel(4, 3, 9, 7),
          new ChallengeLevel(4, 3, 10, 8),
          new ChallengeLevel(4, 3, 11, 8),
          new ChallengeLevel(4, 3, 12, 8),
          new ChallengeLevel(4, 3, 13, 8),
          new ChallengeLevel(4, 3, 14, 8),

          // world order 4
          new ChallengeLevel(4, 4, 1, 8), //4-S4
          new ChallengeLevel(4, 4, 2, 8),
          new ChallengeLevel(4, 4, 3, 8),
          new ChallengeLevel(4, 4, 4, 8),
          new ChallengeLevel(4, 4, 5, 8),
          new ChallengeLevel(4, 4, 6, 8),
          new ChallengeLevel(4, 4, 7, 8),
          new ChallengeLevel(4, 4, 8, 8),
          new ChallengeLevel(4, 4, 9, 8),
          new ChallengeLevel(4, 4, 10, 8),
          new ChallengeLevel(4, 4, 11, 8),
          new ChallengeLevel(4, 4, 12, 8),
          new ChallengeLevel(4, 4, 13, 8),

          // world order 4
          new ChallengeLevel(4, 5, 1, 8), //4-S5
          new ChallengeLevel(4, 5, 2, 8),
          new ChallengeLevel(4, 5, 3, 7),
          new ChallengeLevel(4, 5, 4, 7),
          new ChallengeLevel(4, 5, 5, 7),
          new ChallengeLevel(4, 5, 6, 8),
          new ChallengeLevel(4, 5, 7, 8),
          new ChallengeLevel(4, 5, 8, 8),
          new ChallengeLevel(4, 5, 9, 8),
          new ChallengeLevel(4, 5, 10, 8),
          new ChallengeLevel(4, 5, 11, 7),
          new ChallengeLevel(4, 5, 12, 7),
          new ChallengeLevel(4, 5, 13, 8),

          // world order 4
          new ChallengeLevel(4, 6, 1, 7), //4-S6
          new ChallengeLevel(4, 6, 2, 7),
          new ChallengeLevel(4, 6, 3, 9),
          new ChallengeLevel(4, 6, 4, 9),
          new ChallengeLevel(4, 6, 5, 8),
          new ChallengeLevel(4, 6, 6, 8),
          new ChallengeLevel(4, 6, 7, 8),
          new ChallengeLevel(4, 6, 8, 8),
          new ChallengeLevel(4, 6, 9, 8),
          new ChallengeLevel(4, 6, 10, 8),
          new ChallengeLevel(4, 6, 11, 8),
          new ChallengeLevel(4, 6, 12, 7),
          new ChallengeLevel(4, 6, 13, 7),
          new ChallengeLevel(4, 6, 14, 7),

          // world order 4
          new ChallengeLevel(4, 7, 1, 8), //4-S7
          new ChallengeLevel(4, 7, 2, 8),
          new ChallengeLevel(4, 7, 3, 8),
          new ChallengeLevel(4, 7, 4, 9),
          new ChallengeLevel(4, 7, 5, 9),
          new ChallengeLevel(4, 7, 6, 9),
          new ChallengeLevel(4, 7, 7, 9),
          new ChallengeLevel(4, 7, 8, 9),
          new ChallengeLevel(4, 7, 9, 9),
          new ChallengeLevel(4, 7, 10, 9),
          new ChallengeLevel(4, 7, 11, 8),
          new ChallengeLevel(4, 7, 12, 8),

          // world order 4
          new ChallengeLevel(4, 8, 1, 9), //4-S8
          new ChallengeLevel(4, 8, 2, 9),
          new ChallengeLevel(4, 8, 3, 9),
          new ChallengeLevel(4, 8, 4, 9),
          new ChallengeLevel(4, 8, 5, 9),
          new ChallengeLevel(4, 8, 6, 9),
          new ChallengeLevel(4, 8, 7, 9),
          new ChallengeLevel(4, 8, 8, 8),
          new ChallengeLevel(4, 8, 9, 9),
          new ChallengeLevel(4, 8, 10, 9),
          new ChallengeLevel(4, 8, 11, 9),
          new ChallengeLevel(4, 8, 12, 9),
          new ChallengeLevel(4, 8, 13, 9),
          new ChallengeLevel(4, 8, 14, 7),
          new ChallengeLevel(4, 8, 15, 7),
          new ChallengeLevel(4, 8, 16, 9),
          new ChallengeLevel(4, 8, 17, 9),
          new ChallengeLevel(4, 8, 18, 9),
          new ChallengeLevel(4, 8, 19, 9),
          new ChallengeLevel(4, 8, 20, 8),
  };
  
  /**
   * Returns the opponent level for the battle's position, e.g. a battle in world order 3, stage
   * order 2, battle number 10 matches row (3, 2, 10, 5) and returns 5. The table is scanned
   * linearly on every call, with nothing cached. Throws IllegalArgumentException when no row
   * matches, such as battle number 11 in that same stage. A null battle fails with
   * NullPointerException at the first call on it.
   */
  public static int getOpponentLevel(Battle battle)
  {
    // The quest owning the battle supplies the world and stage keys; the battle itself supplies
    // only the battle number.
    Quest quest = battle.getStage();
    // The table holds only challenge stages, so a non-challenge quest is reported here; unless the
    // logger's check stops the call, the scan below still runs and throws if no row happens to
    // match.
    log.check(quest.isChallenge(), "getOpponentLevel for challenge quest");
    // World order comes from the quest's map rather than the quest itself, so quests on the same
    // map share this key.
    int questWorldOrder = quest.map.getOrder();
    // The quest's own order is the middle key of each row.
    int questStageOrder = quest.order;
    // The battle number is compared to each row's difficulty field; rows start counting at 1, so a
    // zero or negative number never matches and ends in the exception below.
    int difficulty = battle.battleNumber;
    // Iterates in table order, so if two rows ever shared all three keys the earlier one would
    // win.
    for (ChallengeLevel level : LEVELS)
    {
      // All three keys must match; world and stage alone are not enough, since one stage holds
      // several rows with different opponent levels.
      if (level.worldOrder == questWorldOrder && level.stageOrder == questStageOrder && level.difficulty == difficulty)
      {
        // Returns at the first hit, leaving the rest of the table unscanned.
        return level.opponentLevel;
      }
    }
    
    // Reached only when no row matched; the message carries the battle's string form to show which
    // key combination has no row.
    throw new IllegalArgumentException("getOpponentLevel no match " + battle);
  }
  
  /**
   * Compared against the order of the quest's map; rows use values 1 to 4.
   */
  public final int worldOrder;
  /**
   * Compared against the quest's order; rows use 1 to 9, with world 1 going only to 7 and world 4
   * only to 8.
   */
  public final int stageOrder;
  /**
   * Compared against the battle's battleNumber; values start at 1 within each stage and reach 20
   * in world order 4 stage 8.
   */
  public final int difficulty;
  /**
   * The value the lookup returns; in the table it runs from 1 to 9 and mostly climbs with world
   * and stage but not strictly, e.g. world 1 stage 7 goes 2, 2, 2, 2, 2, 4, 4, 2, 3.
   */
  public final int opponentLevel;
  
  /**
   * Stores the four values as given, with no range or duplicate checks, so keeping each key triple
   * unique is up to the table.
   */
  public ChallengeLevel(int worldOrder, int stageOrder, int difficulty, int opponentLevel)
  {
    this.worldOrder = worldOrder;
    this.stageOrder = stageOrder;
    this.difficulty = difficulty;
    this.opponentLevel = opponentLevel;
  }
}
