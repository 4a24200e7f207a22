/*
 * Builds server challenge records for raid and frenzy events, and turns server opponent and item
 * records back into game objects; instances are quests for such events. createChallenge and
 * createChallengeOfType pick or take the event type and delegate to the raid or frenzy builder.
 * They then set the grand-boss flag, a base player hp of 250 and a final-battle drop. The flag is
 * set before rollDrop because the drop tier reads it. The instance overrides replace regular quest
 * progress, leveling and locking with fixed values, and several lookups throw
 * UnsupportedOperationException here.
 */
package unnamed;

import com.garvinex.common.json.SwServerDrop;
import com.garvinex.common.json.SwServerItemSpec;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.common.json.SwServerOpponent;
import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

/** A raid or other 'WAN' multiplayer event, generated from a server challenge.
 * <p/>
 */
public class ChallengeQuest extends Quest {
  private static Logger log = new Logger(ChallengeQuest.class);
  /**
   * Orders challenges by end time; see ChallengeTimeComparator.
   */
  public static final Comparator<ChallengeQuest> TIME_COMPARATOR = new ChallengeTimeComparator();

  // castle theme override, falls back to the quest's own theme when unset.
  private WallTheme castleTheme;

  private final QuestSpawnMode spawnMode;

  /** Ten bonus levels for each level above the first. */
  public static int getLevelBonus(int frenzyLevel) {
    // Examples: level 1 or below gives 0, and level 3 gives 20.
    return Math.max((frenzyLevel - 1) * 10, 0);
  }

  /**
   * Copies a server opponent record field by field into an Opponent. Either weapon is null when
   * its spec is absent or names an unknown item.
   */
  public static Opponent buildOpponent(SwServerOpponent dbo) {
    UnitType type = UnitType.fromCode(dbo.type);
    ElementSet rps = ElementSet.fromBitmask(dbo.rps);
    Opponent enemy = new Opponent(type, dbo.version, dbo.speed, dbo.spectral,
        dbo.goliath, dbo.boss, rps, dbo.maxNBlocks);
    enemy.leftHanded = dbo.leftHanded;
    enemy.setMirrored(dbo.mirrored);

    // Armor
    enemy.setArmorSet(ArmorPiece.fromBitmask(dbo.armor));

    // Battle hp
    enemy.setNonLeveledMaxHp(dbo.startHp, dbo.maxHp);

    // leveling
    enemy.rune = rps.copy();
    enemy.level = dbo.level;
    enemy.weapon = buildItem(dbo.weaponSpec1);
    enemy.offhandWeapon = buildItem(dbo.weaponSpec2);
    return enemy;
  }

  /**
   * Returns null both for a missing spec and for an id with no GameItem; only the second case is
   * logged.
   */
  protected static LeveledItem buildItem(SwServerItemSpec dbs) {
    LeveledItem item = null;
    if (dbs != null) {
      GameItem spec = GameItem.getById(Uid.fromString(dbs.itemId));
      item = spec != null? new LeveledItem(spec, dbs.level) : null;
      if (item == null) {
        log.error("buildItemSpec did not find ", dbs.itemId);
      }
    }
    return item;
  }

  /**
   * Reverse of buildItem: writes the id with toBase64, the form buildItem passes to
   * Uid.fromString. Returns null when src is null or holds no item.
   */
  protected static SwServerItemSpec buildServerItemSpec(LeveledItem src) {
    SwServerItemSpec item = null;
    if (src != null) {
      GameItem io = src.getItem();
      if (io == null) {
        log.error("buildServerItemSpec no item");
      } else {
        item = new SwServerItemSpec();
        item.itemId = io.getId().toBase64();
        item.level = src.getLevel();
      }
    }
    return item;
  }

  /** Pick a random castle room whose slots only hold frenzy stances.
   */
  public static ConfigProvider pickRushRoom() {
    ArrayList<ConfigProvider> rooms = Room.allRooms();
    ArrayList<ConfigProvider> rushRooms = new ArrayList<ConfigProvider>();
    // A room qualifies only when every stance in every slot is FRENZY; a room with no slots
    // qualifies as well.
    for (ConfigProvider room: rooms) {
      int slice = room.getSlotCount();
      boolean rushSafe = true;
      for (int i = 0; i < slice; i++) {
        for (Stance stance: room.getSlot(i)) {
          rushSafe = stance != Stance.FRENZY ? false : rushSafe;
        }
      }
      if (rushSafe) {
        rushRooms.add(room);
      }
    }
    log.assertFalse(rushRooms.size() == 0, "SwDbChallenge getRandomRushRoom " +
        "a room that is ok for frenzy is needed but none were found!");
    // Math.random() is below 1, so the index stays within 0..size-1; for example, 4 rooms and a
    // draw of 0.99 give index 3.
    return rushRooms.get((int) (Math.random() * rushRooms.size()));
  }

  /** Create a random raid or frenzy challenge. */
  public static SwServerMPChallenge createChallenge(int rating, boolean grandBoss, String questUUID, long tStart, int duration) {
    SwServerMPChallenge quest;
    if (Math.random() < 0.5) {
      quest = createRaidChallenge(rating, questUUID, tStart, duration);
    } else {
      quest = createFrenzyChallenge(rating, questUUID, tStart, duration);
    }
    quest.setPlayerBaseHp(250);
    quest.setGrandBoss(grandBoss);
    // The grand-boss flag must already be set here because rollDrop reads it.
    quest.setAllLastBattleDrop(rollDrop(quest));
    return quest;
  }

  /** Roll a drop of varying awesome figuring out what the override level should be. */
  private static SwServerDrop rollDrop(SwServerMPChallenge quest) {
    SwServerDrop drop;
    if (quest.isGrandBoss()) {
      drop = RaidFactory.buildReallyAwesomeDrop();
    } else if (quest.isHasSpeed() || quest.isHasSpectral() ||
        quest.getType() == SwServerMPChallenge.Type.RAID &&
        ElementSet.fromBitmask(quest.getBoss().rps).isMulti()) {
      drop = RaidFactory.buildTier1Drop();
    } else {
      float chance = 0.3f + 0.015f * quest.getLevel();
      if ((float) Math.random() < chance) {
        drop = RaidFactory.buildTier2Drop();
      } else {
        drop = RaidFactory.buildTier3Drop();
      }
    }
    return drop;
  }

  /** Create a challenge of the given type, or a random one for any other type. */
  public static SwServerMPChallenge createChallengeOfType(int rating, SwServerMPChallenge.Type type, SwServerDrop grandBossPrize, boolean grandBoss, String questUUID, long tStart, int duration) {
    SwServerMPChallenge quest;
    if (type == SwServerMPChallenge.Type.RAID) {
      quest = createRaidChallenge(rating, questUUID, tStart, duration);
    } else if (type == SwServerMPChallenge.Type.FRENZY) {
      quest = createFrenzyChallenge(rating, questUUID, tStart, duration);
    } else {
      if (Math.random() < 0.5) {
        quest = createRaidChallenge(rating, questUUID, tStart, duration);
      } else {
        quest = createFrenzyChallenge(rating, questUUID, tStart, duration);
      }
    }
    quest.setGrandBoss(grandBoss);

    if (grandBoss) {
      quest.setAllLastBattleDrop(grandBossPrize);
    } else {
      quest.setAllLastBattleDrop(rollDrop(quest));
    }

    quest.setPlayerBaseHp(250);
    return quest;
  }


  /** Create on-off single player raid with random room boss and battle castle. */
  private static SwServerMPChallenge createRaidChallenge(int rating, String questUUID, long tStart, int duration) {
    SwServerMPChallenge result = new SwServerMPChallenge();
    result.setRoomTheme(StringUtil.pickRandom2(Arrays.asList(WallTheme.values())).code);
    result.setRoomType(StringUtil.pickRandom2(Room.combatRooms()).code);
    result.setType(SwServerMPChallenge.Type.RAID);
    result.setLevel(rating);

    // Example: rating 24 is NORMAL, 25 to 49 is HARD, and 50 and up is INSANE.
    Difficulty difficulty = rating < 25 ? Difficulty.NORMAL :
        rating < 50 ? Difficulty.HARD : Difficulty.INSANE;
    SwServerOpponent raidBoss = OpponentFactory.createOpponent(rating, difficulty);
    // Start and max hp are equal: the play minutes for the difficulty times the baseline boss hp
    // times the level scale, rounded.
    raidBoss.maxHp = raidBoss.startHp = Math.round(SwServerMPChallenge.getPlayerMinutes(difficulty) *
        GameSettings.getRaidBossBaselineHp() * LevelScale.getLevelScale(rating));
    raidBoss.level = rating;
    result.setBoss(raidBoss);
    // Copied from the boss so that rollDrop sees them.
    result.setHasSpeed(raidBoss.speed);
    result.setHasSpectral(raidBoss.spectral);

    result.setQuestUUID(questUUID);
    result.setTStart(tStart);
    result.setDuration(duration);

    return result;
  }

  /** Create single player multiwave Frenzy event. */
  private static SwServerMPChallenge createFrenzyChallenge(int rating, String questUUID, long tStart, int duration) {
    SwServerMPChallenge result = new SwServerMPChallenge();
    result.setRoomTheme(StringUtil.pickRandom2(Arrays.asList(WallTheme.values())).code);
    // Frenzy rooms come from pickRushRoom, unlike raids, which draw from every combat room.
    result.setRoomType(pickRushRoom().code);
    result.setType(SwServerMPChallenge.Type.FRENZY);
    result.setLevel(rating);

    Difficulty difficulty = rating < 25 ? Difficulty.NORMAL :
        rating < 50 ? Difficulty.HARD : Difficulty.INSANE;
    // With chance unusedFactor / 3, exactly one of spectral or speed is turned on, each with even
    // odds; otherwise both keep their defaults.
    if (Math.random() < difficulty.unusedFactor / 3f) {
      result.setHasSpectral(Math.random() < 0.5);
      result.setHasSpeed(!result.isHasSpectral());
    }
    // 11 plus a value in [0, 10) truncates to 11..20 enemies.
    result.setOriginalNumberOfEnemies((int)(11 + Math.random() * 10));

    result.setQuestUUID(questUUID);
    result.setTStart(tStart);
    result.setDuration(duration);

    return result;
  }

  /**
   * Challenge quests sit at position 0,0 with order 1 on the default world's first map, and start
   * with empty next and required quest sets.
   */
  protected ChallengeQuest(QuestSpawnMode spawnMode) {
    super();
    this.spawnMode = spawnMode;
    x = 0;
    y = 0;
    order = 1;
    map = World.getDefault().getFirstMap();
    nextQuests = new QuestSet();
    setRequiredQuests(new QuestSet());
  }

  @Override
  public synchronized void loadBattles() {
    // Battles are not loaded from quest data here; the call only logs.
    log.error("build should not be called for challenge quests");
  }

  protected void setChallengeType(WallTheme theme) {
    this.castleTheme = theme;
  }

  @Override
  public WallTheme getCastleTheme() {
    // Falls back to the inherited theme until setChallengeType stores one.
    return castleTheme != null ? castleTheme : super.getCastleTheme();
  }

  @Override
  public float getDifficultyAdjustment() {
    return 1f;
  }

  public boolean isRepeatable() {
    return false;
  }

  /**
   * Returns 0 in this class. computeSecondsRemaining treats 0 as an error, and isExpired is true
   * for any non-negative network time.
   */
  public long getEndTime() {
    return 0;
  }

  public int getDuration() {
    return 0;
  }

  @Override
  public int getMaxCompletedBattle() {
    return -1;
  }

  @Override
  protected void updateMaxCompletedBattle(Database db, int location) {
  }

  @Override
  public void computeDifficultyAdjustment() {
  }

  @Override
  public void computeLeveling(BattleView view) {
  }

  @Override
  public ArrayList<ConfigProvider> getRooms() {
    return Room.animatedRooms();
  }

  @Override
  public HashSet<GameItem> getCumulativeItemSet() {
    // default item set for all players requested here.
    HashSet<GameItem> result = new HashSet<GameItem>();
    // The set is the basic swords only, built fresh on each call.
    for (Sword sword : Sword.getBasicSwords()) {
      result.add(sword);
    }
    return result;
  }

  @Override
  public boolean isLocked() {
    return false;
  }

  @Override
  public boolean isChallenge() {
    return true;
  }

  @Override
  public float getXpScale() {
    return 1;
  }

  public int getBonusCount() {
    return 0;
  }

  public int computeSecondsRemaining(NetworkTime netTime) {
    int tLeft = 0;
    long tEnd = getEndTime();
    if (tEnd == 0) {
      log.error("computeSecondsRemaining with 0 tEnd");
    } else {
      // round up for displayed countdown
      tLeft = (int)((tEnd - netTime.value + 999) / 1000);
      if (tLeft < 0) {
        tLeft = 0;
      }
    }
    return tLeft;
  }

  // the over limit concept is not applied to challenge quests.
  @Override
  public boolean isOverLimit() {
    return false;
  }

  @Override
  public String getName() {
    return StringUtil.getString(R.string.challenge_quest_name);
  }

  public boolean isExpired(NetworkTime networkTime) {
    return getMillisRemaining(networkTime) <= 0L;
  }

  public long getMillisRemaining(NetworkTime networkTime) {
    return getEndTime() - networkTime.value;
  }

  @Override
  public String getFolderPath() {
    // Depends on getQuestKey, which throws UnsupportedOperationException in this class, so this
    // works only where a subclass supplies the key.
    return map.getNameKey() + "/" + getQuestKey();
  }

  @Override
  public int getLeveledUserHp(BattleView view, float floorScaleScale) {
    throw new UnsupportedOperationException("getLeveledUserHp TODO no default in SwDbChallenge");
  }

  @Override
  public OpponentSet getOpponents() {
    throw new UnsupportedOperationException("getOpponentsStart TODO no default in SwDbChallenge");
  }

  @Override
  protected DbQuest loadRecord(Database db) {
    throw new UnsupportedOperationException("readQuestWithDefaults TODO no default in SwDbChallenge");
  }

  @Override
  public String getQuestKey() {
    throw new UnsupportedOperationException("questNumberToString TODO no default in SwDbChallenge");
  }
}
