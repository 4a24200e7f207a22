/*
 * Models a raid as a two-battle quest, a minion fight followed by a boss fight, built from a
 * server raid record, with the raid kept as JSON in the quest record's notes. Static finders reuse
 * a quest already registered under the raid's ID, or build one and link it to a battle room.
 * Challenge raids, whose server raid has a scout ID, are built without the local database, refuse
 * persistence and carry their challenge. Synchronized instance methods check and advance the raid
 * state (PENDING to PUBLIC, then VICTORY) and save the JSON after each change. Challenge
 * contributions reach the server through a throttled background sender, and lifetime raid counters
 * live in preferences.
 */
package unnamed;

import com.garvinex.common.json.SwMPRoomUpdate;
import com.garvinex.common.json.SwPlayerBattleData;
import com.garvinex.common.json.SwServerMPChallenge;
import com.garvinex.common.json.SwServerRaid;
import com.garvinex.common.json.SwServerUser;
import com.garvinex.swords.R;

import java.util.ArrayList;
import java.util.Random;

public class RaidQuest extends ChallengeQuest {
   /**
    * Shared with the counter tasks and SendUpdateTask, which log through this field.
    */
   static Logger log = new Logger(RaidQuest.class);

   /**
    * {@link com.garvinex.common.json.SwServerRaid} or null
    */
   private SwServerRaid raid;

   /**
    * JSON form of raid; saveRaidJson and loadRecord write it into the record's notes, and
    * copyFromRecord reloads it from there.
    */
   private String raidJson;

   /**
    * Battle room linked to this raid, null until a finder or onCallForHelpSuccess sets it;
    * getPlayerCount, getRoomBossHp and isFinished all allow for null.
    */
   private BattleRoom raidRoom;

   /**
    * Set only by findOrCreateChallengeRaid; getBonusCount, updateChallengeContribution and
    * awardDrops read it for raids with a scout ID.
    */
   private SwServerMPChallenge challenge;


/** {@link #updateLock} object-locks access to this. */
Thread sendThread = null;

/** {@link #updateLock} object-locks access to this. */
SwMPRoomUpdate pendingUpdate = null;

/** Object-locks access to {@link #pendingUpdate} and {@link #sendThread}. */
final Object updateLock = new Object();


   /**
    * Returns null both when no quest has this ID and when the quest under it is not a RaidQuest.
    */
   public static RaidQuest findRaidById(Uid raidQuestId) {
      Quest quest = Quest.findByQuestId(raidQuestId);
      RaidQuest raidQuest;
      if (quest instanceof RaidQuest) {
         raidQuest = (RaidQuest) quest;
      } else {
         // Reports a non-raid quest found under this ID.
         log.warnIf(quest, "findRaidById got quest? ", quest);

         raidQuest = null;
      }

      return raidQuest;
   }

   /**
    * getMillisRemaining turns negative once the raid has ended, so the quest is removed only when
    * more than an hour (3,600,000 ms) has passed since then.
    */
   public void deleteIfOld(NetworkTime clock) {
      final long age = getMillisRemaining(clock);
      // Example: a remaining time of -4,000,000 ms passes the test and logs an age of 4000 s,
      // while -3,000,000 ms keeps the quest.
      if (age < -3600000L) {
         log.debug("deleteIfOld ", getId(), " age ", (-age / 1000L), " s");
         removeFromDb();

         if (raidRoom != null) {
            BattleRoom.removeClient(raidRoom);
         }
      }
   }

   /**
    * There are three outcomes. With no quest yet, one is built, stored and linked to this room. A
    * quest with no room gets this room. A quest already linked to a different room yields null, so
    * callers must handle null here as well as a failed build.
    */
   public static RaidQuest findOrCreateRaid(BattleRoom raidRoom) {
      log.check(raidRoom.getCategory() == RoomMode.RAID, "findOrCreateRaid roomType ", raidRoom.getCategory());

      RaidQuest raidQuest = findRaidById(raidRoom.getQuestUid());

      if (raidQuest == null) {
         raidQuest = buildRaidQuest(raidRoom.getServerRaid(), true);
         if (raidQuest == null) {
            return null;
         }
         raidQuest.raidRoom = raidRoom;
         log.debug("findOrCreateRaid create challenge ", raidQuest.getId(), " with raidRoom ",
               raidRoom.getRoomId());

      } else if (raidQuest.raidRoom == null) {
         log.debug("findOrCreateRaid ", raidQuest.getId(), " set raidRoom ", raidRoom.getRoomId());
         raidQuest.raidRoom = raidRoom;

      } else if (!raidQuest.raidRoom.getRoomId().equals(raidRoom.getRoomId())) {
         // Another room is already linked to this quest; one report in ten goes to the info level.
         if (Math.random() < 0.1) {
            log.info("findOrCreateRaid >1 room for quest ", raidRoom, " vs ",
                  raidQuest.raidRoom.getRoomId());

         } else {
            log.warn("findOrCreateRaid >1 room for quest ", raidRoom, " vs ",
                  raidQuest.raidRoom.getRoomId());
         }

         raidQuest = null;
      }

      return raidQuest;
   }

   /**
    * Unlike findOrCreateRaid, a new quest here is never written to the local DB and is marked
    * no-persist. The challenge is attached on every call, even to an existing quest. The
    * challenge's quest UUID is expected to match the room's quest ID in base64 form.
    */
   public static RaidQuest findOrCreateChallengeRaid(SwServerMPChallenge challenge) {
      RaidQuest raidQuest = findRaidById(Uid.fromString(challenge.getQuestUUID()));
      log.debug("findOrCreateChallengeRaid raidChallenge ", challenge.getQuestUUID(),
            " found existing raid ", raidQuest != null ? raidQuest.getId() : null);

      if (raidQuest == null) {
         // Built without adding it to the local DB.
         SwServerRaid raid = challenge.buildServerRaid();

         raidQuest = buildRaidQuest(raid, false);
         if (raidQuest == null) {
            return null;
         }
         // Matches the false addToLocalDb above; canPersist also returns false for any raid with a
         // scout ID.
         raidQuest.id.markNoPersist();

         BattleRoom room = MultiplayerClient.getInstance().findOrCreateChallengeRaidRoom(challenge);
         raidQuest.raidRoom = room;

         log.debug("findOrCreateRaid create challenge ", raidQuest.getId(), " with raidRoom ",
               room.getRoomId(), " serverRaid.questUUID ", raid.questUUID);

      } else if (raidQuest.raidRoom == null) {
         // An existing quest without a room still gets the challenge room, with an error logged
         // because one was expected.
         log.error("findOrCreateChallengeRaid ", raidQuest.getId(), " null raidRoom");
         BattleRoom room = MultiplayerClient.getInstance().findOrCreateChallengeRaidRoom(challenge);
         raidQuest.raidRoom = room;
      }

      raidQuest.challenge = challenge;

      log.expect(challenge.getQuestUUID().equals(raidQuest.raidRoom.getQuestUid().toBase64()),
            "findOrCreateChallengeRaid ID does not match");
      return raidQuest;
   }

   /**
    * isBossTooWeak uses this: a boss more than 20 levels below it counts as too weak.
    */
   public static int getMinPlayerLevel() {
      return ItemIds.getAverageLevel();
   }

   /**
    * isBossTooStrong uses this, allowing boss levels up to 30 above it.
    */
   public static int getMaxPlayerLevel() {
      return Difficulty.HARD.baseMaxLevel + ItemIds.getMaxLevel();
   }

   /**
    * Builds a skeleton minion for battle 1 and the raid boss for battle 2, then sets room types,
    * drops, any missing weapons and the current user's player data. Returns null when there is no
    * current user. With addToLocalDb it also stores the quest locally.
    */
   public static RaidQuest buildRaidQuest(SwServerRaid raid, boolean addToLocalDb) {
      Random rng = new Random();
      SwServerUser user = MessageFilter.getCurrentUser();
      if (user == null) {
         log.error("buildRaidQuest with null me");
         return null;
      }

      Opponent raidOpponent = buildOpponent(raid.boss);

      RaidQuest raidQuest = new RaidQuest(QuestSpawnMode.RAID);
      raidQuest.id = Uid.fromString(raid.questUUID);

      // The raid is serialized here, but the weapon specs and player data added below change it
      // afterwards; saveRaidJson and loadRecord serialize it again before writing.
      raidQuest.setServerRaid(raid);
      raidQuest.setChallengeType(WallTheme.fromCode(raid.roomTheme));

      // Minion level is ten below the player level, at least 1.
      int eLevel = Math.max(raid.playerLevel - 10, 1);
      // The minion gets one element picked at random from the boss's rune, so it shares an element
      // with the boss; a neutral pick only logs a warning.
      final ElementSet elements = ElementSet.of(raidOpponent.rune.pickRandom(rng));
      log.warnIf(elements.isNeutral(), "no minion RPS");

      double eScale = LevelScale.getLevelScale(eLevel);
      // Minion HP follows its level: power is 20 times the level scale, rounded, so a scale of 2.5
      // gives 50, passed as both arguments of setNonLeveledMaxHp.
      int power = Math.round(20.0F * (float)eScale);
      Opponent minion = new Opponent(UnitType.Skeleton, 1,
            false, false, false, false, elements, -1);
      minion.rune = elements.copy();
      minion.setNonLeveledMaxHp(power, power);
      minion.level = eLevel;

      // Numbers 1 and 2 put the minion first and the boss last; awardDrops later sets its drops on
      // the last battle.
      Battle minionBattle = raidQuest.createBattle(1, minion, BattleMode.NORMAL);
      Battle bossBattle = raidQuest.createBattle(2, raidOpponent, BattleMode.BOSS);
      bossBattle.setFlagged(true);

      ConfigProvider roomType = ConfigProvider.findByCode(raid.roomType);
      // A room whose first slot holds the frenzy stance, or one with more than one slot, serves
      // both battles.
      final boolean isFrenzyRoom = roomType.getSlot(0).contains(Stance.FRENZY);
      final boolean isMultiBone = roomType.getSlotCount() > 1;
      ConfigProvider minionRoomType;
      if (!isFrenzyRoom && !isMultiBone) {
         // Single-bone rooms without frenzy get a separate minion room.
         minionRoomType = roomType.getParent();
         if (minionRoomType == null) {
            // No minion room found. Pick a single-combat room, seeded by the quest ID.
            Random rngForMinionRoom = new Random(raidQuest.id.getLow());
            minionRoomType = StringUtil.pickRandomFrom(Room.singleCombatRooms(), rngForMinionRoom);
         }
         log.expect(minionRoomType.getSlotCount() == 1, "minion room must be single bone");
      } else {
         minionRoomType = roomType;
      }

      minionBattle.setRoomType(minionRoomType);
      bossBattle.setRoomType(roomType);

      // Rooms are built only after both battles have their room types set.
      raidQuest.buildRooms(rng);
      raidQuest.setPrimaryDrop(Drop.fromServer(raid.scoutDrop));
      // The boss battle drops the primary (scout) drop, as a quest's last battle does.
      raidQuest.initBattleDrops2(new ArrayList<Quest>());
      raidQuest.nextQuests = new QuestSet();
      raidQuest.resetBattleItems();

      // Opponents that arrive without a weapon get special weapons generated. For the boss, the
      // result is written back into the server raid's weapon specs so the saved JSON holds it.
      if (minion.weapon == null) {
         minionBattle.setupSpecialWeapons(rng);
      }

      if (raidOpponent.weapon == null) {
         bossBattle.setupSpecialWeapons(rng);
         raid.boss.weaponSpec1 = buildServerItemSpec(raidOpponent.weapon);
         raid.boss.weaponSpec2 = buildServerItemSpec(raidOpponent.offhandWeapon);
      }

      if (raid.findPlayerData(user.getAccountId()) == null) {
         // This is the first time the user has joined this raid. Create the player-specific data
         // before the DB cache is saved.
         SwPlayerBattleData mPBD = new SwPlayerBattleData();
         mPBD.accountId = user.getAccountId();
         mPBD.screenName = user.getScreenName();
         mPBD.nEnergy = 0;
         mPBD.attackerWeaponLevel = 0;
         mPBD.attackerWeaponLevelNoBoost = 0;
         mPBD.attackerRps = 0;
         mPBD.totalDamage = 0;
         mPBD.nHits = 0;
         mPBD.nBlocks = 0;
         // opponentHp starts at the full boss HP; getWeakestPlayerData later picks the entry with
         // the lowest value.
         mPBD.opponentHp = raid.bossStartHp;

         raid.playerData.add(mPBD);
      }

      // Storing a challenge raid locally only logs a warning; the store below still runs.
      if (addToLocalDb && raid.hasScoutId()) {
         log.warn("addToLocalDb ", addToLocalDb, " for challenge raid  ", raid);
      }

      if (addToLocalDb) {
         raidQuest.addToLocalDb2();
      }

      return raidQuest;
   }

   /**
    * @return restored RaidQuest or <code>null</code> if the {@link DbQuest} cannot be restored.
    */
   public static RaidQuest restoreRaidQuest(DbQuest storedQuest) {
      // Stops before parsing, since buildRaidQuest would return null anyway without a current
      // user.
      if (MessageFilter.getCurrentUser() == null) {
         log.warn("restoreRaidQuest no me, skipping");
         return null;
      }

      // Any exception, whether from parsing the notes JSON or from building, gives null with the
      // notes logged.
      try {
         SwServerRaid raid = GameJson.getGson().fromJson(storedQuest.notes, SwServerRaid.class);
         return buildRaidQuest(raid, true);

      } catch (Exception e) {
         log.error("restoreRaidQuest could not build raid: ", storedQuest.notes, " gave ", e);
         return null;
      }
   }

   public static int getLifetimeNScouted() {
      return PrefKey.LIFETIME_N_RAIDS_SCOUTED.getInt(0);
   }

   /**
    * The preference read and write run on a new named thread, so the caller never waits on them.
    */
   public static void incrementLifetimeNScouted() {
      Thread work = new Thread(new IncrementScoutedTask());
      work.setName("incrementLifetimeNScouted");
      work.start();
   }

   public static int getLifetimeNJoined() {
      return PrefKey.LIFETIME_N_RAIDS_JOINED.getInt(0);
   }

   /**
    * Same pattern as incrementLifetimeNScouted, for the joined count.
    */
   public static void incrementLifetimeNJoined() {
      Thread work = new Thread(new IncrementJoinedTask());
      work.setName("incrementLifetimeNJoined");
      work.start();
   }

   public static int getLifetimeNDeclined() {
      return PrefKey.LIFETIME_N_RAIDS_DECLINED.getInt(0);
   }

   /**
    * Same pattern as incrementLifetimeNScouted, for the declined count.
    */
   public static void incrementLifetimeNDeclined() {
      Thread work = new Thread(new IncrementDeclinedTask());
      work.setName("incrementLifetimeNDeclined");
      work.start();
   }

   /**
    * Private, so instances come only from buildRaidQuest.
    */
   private RaidQuest(QuestSpawnMode type) {
      super(type);
   }

   /**
    * HP grows with the battle's item count plus block value through the level multiplier: HP =
    * round(playerBaseHp × multiplier). For example, base 100 with a multiplier of 1.5 gives 150.
    */
   @Override public int getLeveledUserHp(BattleView battle, float adjustment) {
      log.expect(raid.playerBaseHp > 0, "0 playerBaseHp");

      int defensiveLevel = battle.getItemCount();
      int defensiveBonus = battle.getBlock();
      float eAdjustment = ScalingUtil.getLevelMultiplier(defensiveLevel + defensiveBonus);
      int playerHp = Math.round(raid.playerBaseHp * eAdjustment);
      log.debug("getLeveledUserHp baseHp ", raid.playerBaseHp, " defensiveLevel ", defensiveLevel, "+",
            defensiveBonus, " adjustment ", eAdjustment, " -> HP ", playerHp);
      return playerHp;
   }

   /**
    * Lists every unit type at ranks 2 through 5, four opponents per type, with no elements set.
    */
   @Override public OpponentSet getOpponents() {
      OpponentSet raidBossList = new OpponentSet();
      for (UnitType unitType : UnitType.values()) {
         for (int rank = 2; rank <= 5; rank++) {
            Opponent opp = new Opponent(unitType, rank,
                  false, false, false, false,
                  null, -1);
            raidBossList.add(opp);
         }
      }
      return raidBossList;
   }

   @Override public boolean isRaidQuest() {
      return true;
   }

   /** A raid runs against its escape timer, as the timed quests of its missing base class did. */
   @Override public boolean isTimedQuest() {
      return true;
   }

   /**
    * A raid counts as a challenge raid exactly when its server raid has a scout ID; with no server
    * raid it is not one.
    */
   public boolean isChallengeRaid() {
      return (raid != null && raid.hasScoutId());
   }

   @Override public RaidQuest getRaid() {
      return this;
   }

   @Override public long getEndTime() {
      return raid != null ? raid.tEnd : 0;
   }

   @Override public int getDuration() {
      return raid != null ? raid.duration : 0;
   }

   /**
    * Keeps the stored notes as the raid JSON, so a restored quest has JSON before any refresh.
    */
   @Override protected void copyFromRecord(DbQuest storedQuest) {
      super.copyFromRecord(storedQuest);
      this.raidJson = storedQuest.notes;
   }

   private void setServerRaid(SwServerRaid serverRaid) {
      raid = serverRaid;
      refreshRaidJson();
   }

   private void refreshRaidJson() {
      raidJson = GameJson.getGson().toJson(raid);
   }

   /**
    * Empty notes are filled from the current raid, freshly serialized, so the record carries the
    * raid. With neither notes nor a raid, an error is logged and the record is returned as loaded.
    */
   @Override protected DbQuest loadRecord(Database db) {
      final DbQuest dbQuest = db.getSaleTable().getOrDefault(id);

      if (dbQuest.notes == null) {
         if (raid != null) {
            refreshRaidJson();
            dbQuest.notes = raidJson;
         } else {
            log.error("loadRecord null raidJson & serverRaid ", dbQuest.questId, " nA ",
                  dbQuest.attempts);
         }
      }

      return dbQuest;
   }

   /**
    * Writes the refreshed JSON into this quest's record in one transaction, and does nothing for
    * challenge raids, which canPersist rejects. refreshFromDb sits in finally, so it runs after
    * endTransaction even when the update throws.
    */
   private void saveRaidJson() {
      if (!canPersist()) {
         log.debug("refreshAndSaveRaidJson no-persist ", id, " challenge ", isChallengeRaid());
         return;
      }

      refreshRaidJson();
      log.expectNotNull(raidJson, "refreshAndSaveRaidJson null json");

      Database db = new Database();
      db.beginTransaction();
      try {
         final DbQuest dbQuest = db.getSaleTable().getOrDefault(id);
         dbQuest.notes = raidJson;
         db.getSaleTable().updateQuest2(dbQuest);
         db.setTransactionSuccessful();

         log.debug("refreshAndSaveRaidJson success");

      } finally {
         db.endTransaction();
         refreshFromDb(db);
      }
   }

   public SwServerRaid.State getRaidState() {
      return raid.state;
   }

   public SwServerRaid getServerRaid() {
      return raid;
   }

   @Override public boolean isPvpQuest() {
      return true;
   }

   @Override public boolean canPersist() {
      return !isChallengeRaid();
   }

   /**
    * Records and saves the energy the current user commits, then tracks the event. The expected
    * states are PENDING, PRIVATE, PUBLIC or VICTORY; the state only picks the analytics action,
    * with VICTORY counted as a public join. Needs player data for the current user, which
    * buildRaidQuest adds.
    */
   public synchronized void startRaid(int nEnergy) {
      log.check(raid.state == SwServerRaid.State.PENDING ||
            raid.state == SwServerRaid.State.PRIVATE ||
            raid.state == SwServerRaid.State.PUBLIC ||
            raid.state == SwServerRaid.State.VICTORY,
            "startRaid in state ", raid.state);

      String eventAction;
      switch (raid.state) {
      case PENDING: eventAction = "Private"; break;
      case PRIVATE: eventAction = "JoinPrivate"; break;
      case PUBLIC:  eventAction = "JoinPublic"; break;
      case VICTORY: eventAction = "JoinPublic"; break;
      default: eventAction = "? " + raid.state; break;
      }

      // Energy above 5 is logged as an alert and replaced by 1: 7 becomes 1, while 5 stays 5.
      if (nEnergy > 5) {
         log.alert("sojrq invalid ", nEnergy);
         nEnergy = 1;
      }

      SwServerUser user = MessageFilter.getCurrentUser();
      SwPlayerBattleData data = raid.findPlayerData(user.getAccountId());
      log.expectNotNull(data, "startRaid no myPlayerBattleData");
      data.nEnergy = nEnergy;
      log.debug("startRaid nE ", nEnergy, " mPBD ", data);
      saveRaidJson();
      trackEventLifecycle(eventAction, nEnergy);
   }

   /**
    * Hands raidBattle a shallow copy of the raid set to PUBLIC with a new empty player list. This
    * raid stays PENDING, with its own list untouched, until onCallForHelpSuccess.
    */
   public synchronized void callForHelp(RaidBattle raidBattle) {
      log.debug("callForHelp");
      log.check(raid.state == SwServerRaid.State.PENDING, "callForHelp in state ", raid.state);
      log.expectNull(raidRoom, "callForHelp raidRoom not null");

      SwServerRaid copy = raid.shallowCopy();
      copy.state = SwServerRaid.State.PUBLIC;
      copy.playerData = new ArrayList<SwPlayerBattleData>();
      raidBattle.createBattle(copy);
   }

   /**
    * Completes callForHelp: the raid turns PUBLIC and takes the new room, unless a room is already
    * linked, in which case the two room IDs are checked to match. Then the JSON is saved and the
    * event is tracked with the user's energy.
    */
   public synchronized void onCallForHelpSuccess(BattleRoom roomCreated) {
      log.debug("onCallForHelpSuccess");
      log.check(raid.state == SwServerRaid.State.PENDING, "onCallForHelpSuccess in state ", raid.state);
      log.check(roomCreated.getCategory() == RoomMode.RAID, "onCallForHelpSuccess roomType ", roomCreated.getCategory());
      raid.state = SwServerRaid.State.PUBLIC;
      if (raidRoom == null) {
         this.raidRoom = roomCreated;
      } else {
         log.check(this.raidRoom.getRoomId().equals(roomCreated.getRoomId()),
               "oCFHS sRID does not match ", roomCreated);
      }

      saveRaidJson();
      trackEventLifecycle("CallForHelp", getMyEnergy());
   }

   /**
    * Joins the linked room with the local user's player data; expects a PUBLIC or VICTORY raid and
    * a linked room.
    */
   public synchronized void joinRaid(RaidBattle raidBattle) {
      log.check(raid.state == SwServerRaid.State.PUBLIC || raid.state == SwServerRaid.State.VICTORY,
            "joinRaid in state ", raid.state);
      log.expectNotNull(raidRoom, "joinRaid raidRoom null");

      SwPlayerBattleData data = raid.findPlayerData(raidBattle.getLocalUser().getAccountId());
      log.expectNotNull(data, "joinRaidBattle mPBD null");
      log.debug("joinRaidBattle mPBD ", data);

      raidBattle.joinBattle(raidRoom, data);
   }

   public BattleRoom getRaidRoom() {
      return raidRoom;
   }

   /**
    * Replaces all player data with this single entry, so afterwards the list holds only this
    * player's data, then saves. Challenge raids report the new damage first.
    */
   public synchronized void updatePlayerData(SwPlayerBattleData playerBattleData) {

      if (raid.state == SwServerRaid.State.PENDING) {
         // nothing is updated while the raid is pending
         return;
      }
      
      if (raid.hasScoutId()) {
         updateChallengeContribution(playerBattleData);
      }
      
      raid.playerData.clear();
      raid.playerData.add(playerBattleData);

      saveRaidJson();
   }
   
   /**
    * @return <code>true</code> if this is the first time victory was set for this raid.
    */
   public synchronized boolean setVictory(SwPlayerBattleData finalData) {
      log.debug("setVictory ", raid.state);
      log.check(raid.state == SwServerRaid.State.PRIVATE
              || raid.state == SwServerRaid.State.PUBLIC
              || raid.state == SwServerRaid.State.VICTORY,
            "setVictory in state ", raid.state);
      
      boolean isFirstTime = false;

      // Only the first call changes state; later calls skip the update and return false. VICTORY
      // is set before updatePlayerData, so the PENDING early return is passed and the challenge
      // contribution goes out marked complete.
      if (raid.state != SwServerRaid.State.VICTORY) {
         isFirstTime = true;
         raid.state = SwServerRaid.State.VICTORY;
         
         updatePlayerData(finalData);

         if (isChallengeRaid()) {
            Analytics.trackEvent("Event", "RaidKill", null, 1);
         }
      }
      
      return isFirstTime;
   }

   /**
    * A challenge raid that is not a grand boss gets exactly 1 bonus; grand-boss challenges and
    * normal raids use the inherited count.
    */
   @Override public int getBonusCount() {
      if (raid.hasScoutId()) {
         return challenge.isGrandBoss() ?
                super.getBonusCount() :
                1;
      } else {
         return super.getBonusCount(); 
      }
   }

   public SwServerMPChallenge getChallenge() {
      log.expect(raid.hasScoutId(), "getChallenge for non challenge raid");
      log.expectNotNull(challenge, "getChallenge null challenge");
      return challenge;
   }

   /**
    * Sends this account's contribution only when damage rose above the recorded value or the raid
    * has just become complete. For example, with 500 recorded, totalDamage 500 sends nothing while
    * the raid is unfinished, but 620 sends 620. Each guard logs an error and returns.
    */
   public void updateChallengeContribution(SwPlayerBattleData playerBattleDate) {

      if (!raid.hasScoutId()) {
         log.error("tried to update challenge contribution for non challenge raid");
         return;
      }
      
      if (challenge == null) {
         log.error("tried to update challenge contribution with SwDbRaidQuest.challenge is null");
         return;
      }

      if (MessageFilter.getCurrentAccountId() == null) {
         log.error("tried to update challenge contribution with " +
                "SwClientAPIUser.getMyAccountId is null");
         return;
      }

      boolean completed = raid.state == SwServerRaid.State.VICTORY;
      
      SwMPRoomUpdate update = getMyChallengeUpdate();
      // don't update contribution unless something has changed
      if (playerBattleDate.totalDamage > update.contribution ||
          (completed && !update.roomIsComplete)) {
         update.contribution = playerBattleDate.totalDamage;
         update.roomIsComplete = completed;
         challenge.setIndividualContribution(update);
         // The challenge's own entry is updated at once; the server send happens later on the
         // sender thread.
         sendThrottledUpdate(update);
      }
   }

   /**
    * Keeps only the newest update: a queued one not yet taken by the sender is overwritten. A
    * sender starts only when none is registered. SendUpdateTask clears sendThread under updateLock
    * once the queue is empty, so a later call starts a new one.
    */
   private void sendThrottledUpdate(SwMPRoomUpdate update) {
      synchronized (updateLock) {
         log.debug("sendThrottledUpdateToServer queuing ", update);
         this.pendingUpdate = update.copy();
         if (sendThread == null) {
            sendThread = new Thread(new SendUpdateTask(this));
            sendThread.start();
         }
      }
   }

   private SwMPRoomUpdate getMyChallengeUpdate() {
      return challenge.findContribution(MessageFilter.getCurrentAccountId()).copy();
   }

   /**
    * Picks the entry with the lowest opponentHp; ties keep the earlier entry, and an empty list
    * gives null.
    */
   public synchronized SwPlayerBattleData getWeakestPlayerData() {
      SwPlayerBattleData weakest = null;
      for (SwPlayerBattleData playerData : raid.playerData) {
         if (weakest == null || playerData.opponentHp < weakest.opponentHp) {
            weakest = playerData;
         }
      }
      return weakest;
   }

   public SwServerUser getScoutUser() {
      return (raid.scoutId != null)
            ? MessageFilter.findOrCreateUser(raid.scoutId, raid.scoutScreenName)
            : null;
   }

   /**
    * Returns 0, with an error logged, when there is no current user or no player data for that
    * user.
    */
   public int getMyEnergy() {
      int nE = 0; // no battle data means user has not attacked yet
      SwPlayerBattleData data = getMyBattleData();
      if (data != null) {
         nE = data.nEnergy;
      } else {
         log.error("gE me not found ", raid);
      }
      return nE;
   }

   public SwPlayerBattleData getMyBattleData() {
      SwServerUser user = MessageFilter.getCurrentUser();
      SwPlayerBattleData data = null;
      if (user != null) {
         data = raid.findPlayerData(user.getAccountId());
      } else {
         log.error("gBE no me");
      }
      return data;
   }

   public Opponent getBoss() {
      return getFirstAvailableBattle().getOpponent();
   }

   public int getPlayerCount() {
      return (raidRoom != null) ? raidRoom.getCount() : 0;
   }

   public int getMaxPlayers() {
      return raid.maxNPlayers;
   }

   /**
    * Without a room the count is 0, so the raid is full only if maxNPlayers is 0 or less.
    */
   public boolean isFull() {
      return getPlayerCount() >= getMaxPlayers();
   }

   /**
    * Returns -1 without a room, so isFinished's zero-HP test cannot pass before a room is linked.
    */
   public int getRoomBossHp() {
      return (raidRoom != null) ? raidRoom.getBossHp() : -1;
   }

   public Difficulty getDifficulty() {
      return raid == null ? null : Difficulty.fromId(raid.difficulty);
   }

   /**
    * Finished once victory is recorded locally or the room reports the boss at 0 HP, whichever
    * comes first.
    */
   public boolean isFinished() {
      return getRaidState() == SwServerRaid.State.VICTORY ||
            (getRoomBossHp() == 0);
   }

   /**
    * Joinable only after the call for help (state not PENDING), before the raid finishes, and
    * while time remains.
    */
   public boolean isJoinable(NetworkTime clock) {
      return getRaidState() != SwServerRaid.State.PENDING && !isFinished() &&
            (getMillisRemaining(clock) > 0);
   }

   /**
    * Builds the local user's drops and sets them on the last battle, replacing what was there.
    * Normal raids rank the user by damage and by blocks, rank 0 being first, and award drops from
    * those ranks. Challenge raids give only the challenge's drop.
    */
   public void awardDrops(RaidBattle raidBattle) {
      ArrayList<Drop> raidDrops = new ArrayList<>();

      if (!raid.hasScoutId()) {
         log.debug("awarding drops for normal raid");
         int rankByTotalDamage = raidBattle.getRank(raidBattle.getLocalUser(), true,
                                                    RaidBattle.DAMAGE_ORDER);
         int rankByNBlocks = raidBattle.getRank(raidBattle.getLocalUser(), true,
                                                RaidBattle.BLOCK_ORDER);
         boolean isScout = raidBattle.getLocalUser().getAccountId().equals(raid.scoutId);
         log.debug("prepareRaidDrops rankByTotalDamage ", rankByTotalDamage, " rankByNBlocks ",
               rankByNBlocks, " isScout ", isScout);

         log.warnIf(rankByTotalDamage == -1 || rankByNBlocks == -1,
               "user not ranked? ", raidBattle.getLocalUser());

         // Hits are counted only for battles with trusted stats; otherwise nHits is 0, which rules
         // out the damage and defense awards.
         final boolean isTrustedBattle = raidBattle.isStatsTrusted();
         final Difficulty difficulty = getDifficulty();
         Random rng = new Random();
         final float dropBase = difficulty.dropBase;
         // Random drop levels span dropBase × 6 to dropBase × 10, rounded; dropBase 1.5 gives
         // levels 9 to 15.
         final int minLevel = Math.round(dropBase * 6.0f);
         final int maxLevel = Math.round(dropBase * 10.0f);

         final int nHits = isTrustedBattle ? raidBattle.countHitsAtLeast(1) : 0;


         // don't give out any drops to players with 0-1 hits
         if (nHits > 1) {

            // Being first by damage with a non-empty max-damage drop also unlocks the achievements
            // for this boss level.
            if (isTrustedBattle && rankByTotalDamage == 0 && !raid.maxDamageDrop.isEmpty()) {
               Drop maxDamageDrop = Drop.fromServer(raid.maxDamageDrop);
               maxDamageDrop.setDropId(StringUtil.getString(R.string.award_most_damage));
               maxDamageDrop.setChance(1.2f);
               raidDrops.add(maxDamageDrop);
               AchievementManager.unlockMvpRaidBossAchievements(raid.bossLevel);
            }

            if (isTrustedBattle && rankByNBlocks == 0 && !raid.defenseDrop.isEmpty()) {
               Drop defenseDrop = Drop.fromServer(raid.defenseDrop);
               defenseDrop.setDropId(StringUtil.getString(R.string.award_best_defense));
               defenseDrop.setChance(1.2f);
               raidDrops.add(defenseDrop);
            }
         }

         // This compares against nHits, which is 0 for untrusted stats, so those battles earn the
         // drop only if the threshold is 0 or less.
         if (nHits >= difficulty.teamworkThreshold) {
            Drop teamworkDrop = randomDrop(rng, minLevel, maxLevel);
            teamworkDrop.setDropId(StringUtil.getString(R.string.award_teamwork));
            teamworkDrop.setChance(2.0f);
            raidDrops.add(teamworkDrop);
         }

         // The scout drop and the victory drop below depend on neither hits nor trust.
         if (isScout && !raid.scoutDrop.isEmpty()) {
            Drop scoutDrop = Drop.fromServer(raid.scoutDrop);
            scoutDrop.setDropId(StringUtil.getString(R.string.award_scout));
            scoutDrop.setChance(1.2f);
            raidDrops.add(scoutDrop);
         }

         Drop randomDrop;
         // The victory drop is combat energy at the configured odds, otherwise a potion or silver
         // from randomDrop.
         if (Math.random() < GameSettings.getEnergyDropOdds()) {
            randomDrop = Drop.itemDrop(new LeveledItem(CombatEnergy.getInstance()), 1);
         } else {
            randomDrop = randomDrop(rng, minLevel, maxLevel);
         }
         randomDrop.setDropId(StringUtil.getString(R.string.award_raid_victory));
         raidDrops.add(randomDrop);

      } else {
         log.debug("awarding drops for challenge raid");
         // Grand-boss challenges relabel the drop and track a GrandPrize event; other challenges
         // keep the drop's own ID.
         Drop challengeDrop = Drop.fromServer(challenge.getAllLastBattleDrop());
         if (challenge.isGrandBoss()) {
            log.debug("challenge raid was grand boss");
            challengeDrop.setDropId(StringUtil.getString(R.string.award_challenge_boss_victory));
            Analytics.trackEvent("Event", "GrandPrize", null, 1);
         }
         raidDrops.add(challengeDrop);
      }

      getLastBattle().setCurrentDrops(raidDrops);
   }

   @Override public void prepareDrops() {
      super.prepareDrops();
   }

   /**
    * One roll: below 0.20 (about one time in five) gives a random potion, otherwise silver in the
    * given level range.
    */
   private static Drop randomDrop(Random rng, int minLevel, int maxLevel) {
      // fairly common consumables
      if (rng.nextFloat() < 0.20f) {
         Consumable cons = StringUtil.pickRandomFrom(Consumable.getAllPotions(), rng);
         return Drop.itemDrop(new LeveledItem(cons), 1);

      } else {
         return Drop.randomSilver(rng, minLevel, maxLevel, false);
      }
   }

   /**
    * Challenge raids are never too weak. Example: boss level 10 with a minimum of 35 gives 30 <
    * 35, so the boss is too weak.
    */
   public boolean isBossTooWeak() {
      return !isChallengeRaid() && (getBoss().level + 20) < getMinPlayerLevel();
   }

   /**
    * Challenge raids are never too strong. Example: a maximum player level of 60 allows bosses up
    * to level 90.
    */
   public boolean isBossTooStrong() {
      return !isChallengeRaid() && (getBoss().level > getMaxPlayerLevel() + 30);
   }

   public boolean canJoinNow(NetworkTime clock) {
      return isJoinable(clock) && !isBossTooWeak();
   }

   /**
    * Packs the raid into one tag: getDuration()/60 rounded to two digits, then the difficulty
    * code, boss type code and version, then one letter or '-' per flag: M for more than one rune
    * element, B for goliath, S for shield blocks, G for armored. A duration of 1800 starts the tag
    * with M30.
    */
   public String buildRaidTag(Opponent raidBoss) {
      return StringUtil.format("M%02d_%s_%s_V%d_%s%s%s%s"
      , Math.round(getDuration() / 60f)
      , getDifficulty().code
      , raidBoss.type.code
      , raidBoss.version
      , raidBoss.rune.size() > 1 ? "M" : "-"  // mixed = multiple RPS
      , raidBoss.goliath ? "B" : "-"  // B = big
      , !raidBoss.getShieldBlocks().isEmpty() ? "S" : "-"
      , raidBoss.armored ? "G" : "-"
      );
   }

   /**
    * Sends the event under Raid and under a per-version category, plus the goliath, multi-element
    * and Gargoyle categories when they apply, all with the same tag and label.
    */
   public void trackEventLifecycle(String action, int label) {
      Opponent raidBoss = getBoss();
      if (raidBoss != null) {
         String tag = buildRaidTag(raidBoss);
         Analytics.trackEvent("Raid", action, tag, label);
         Analytics.trackEvent("RaidBossV" + raidBoss.version,
               action, tag, label);

         if (raidBoss.goliath) {
            Analytics.trackEvent("RaidGoliath", action, tag, label);
         }
         if (raidBoss.rune.size() > 1) {
            Analytics.trackEvent("RaidMultiRPS", action, tag, label);
         }
         if (raidBoss.type == UnitType.Gargoyle) {
            Analytics.trackEvent("RaidGargoyle", action, tag, label);
         }

      } else {
         log.error("trackEventLifecycle raid boss not set?");
      }
   }

   /**
    * Difficulty code X with boss level 40 gives raid_X.L40; with no server raid there is no
    * difficulty either, so the key is just raid_?.
    */
   @Override public String getQuestKey() {
      Difficulty difficulty = getDifficulty();
      String name = "raid_" + (difficulty != null ? difficulty.code : "?");
      return raid != null ? (name + ".L" + raid.bossLevel) : name;
   }
}
