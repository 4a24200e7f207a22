/*
 * Models one numbered battle of a quest: it picks and equips the opponent, chooses the opponent's
 * facing and entry stance from the room slot, derives NPC hit points and target duration, and
 * hands out drops. Neighbouring battles are found through battleNumber, which counts from 1, in
 * the quest's battle list. Setup depends on order: setRoomType and prepareUserWeapons come before
 * buildOpponent and setupArmor, and battle leveling must be set before getNpcMaxHp falls back to
 * it. Drops are kept as a list with a cursor; setCurrentDrops resets the cursor, and claimDrop
 * persists the current drop and then advances.
 */
package unnamed;

import com.garvinex.common.json.SwBattleLeveling;
import com.garvinex.common.json.SwServerDrop.DropType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Battle implements Comparable {

	private static Logger log = new Logger(Battle.class);

	/**
	 * Slot index within the room type, -1 until assigned. Any positive index counts as a frenzy
	 * battle, and hasNextRoom compares index + 1 against the slot count.
	 */
	public int roomIndex = -1;
	private ConfigProvider roomType;

	private boolean flagged = false;

	/**
	 * Supplies the recommended weapon to setupArmor, through getAttack(), when userWeapon is null.
	 */
	public BattleGroup previousUserWeapon = null;
	
	public Gem secondaryItem = null;
	
	public boolean dropFlag = false;
	public boolean fightFlag = false;
	
	public Consumable specialItem = null;
	public Advantage advantage = null;
	
	/**
	 * Cache for getBattleHash; 0 means not yet computed.
	 */
	private int hashCache = 0;
	
	private Quest stage; 
	
	/**
	 * Counts from 1; getNextBattle and getPreviousBattle turn it into 0-based indexes of the
	 * quest's battle list.
	 */
	public final int battleNumber;
	
	public BattleMode battleType;

	public Drop drop;

	/** May be null */
	public Battle getNextBattle() {
		// Because battleNumber is 1-based, the next battle sits at list index battleNumber: battle
		// 3 reads index 3, the fourth entry. When battleNumber equals the list size this is the
		// last battle and null is returned.
		int nextBattleNumber = battleNumber;
		return nextBattleNumber == stage.battles.size() ? null : stage.battles.get(nextBattleNumber);
	}
	
	/** May be null */
	public Battle getPreviousBattle() {
		// Battle 3 maps to index 1, which holds battle 2; battle 1 gives -1 and so null.
		int prevBattleNumber = battleNumber - 2;
		return prevBattleNumber == -1 ? null : stage.battles.get(prevBattleNumber);
	}
	 
	@Override
	public int compareTo(Object o) {
		// Ordering goes through compareToBattle, which never returns 0.
		return compareToBattle((Battle)o);
	}
	
	public Battle(Quest stage, int battleNumber, Opponent opponent, BattleMode type) {
		this.stage = stage;
		this.battleNumber = battleNumber;
		this.battleType = type;
	    this.opponent = opponent;
	}
	
	/**
	 * Set by the constructor or, when null, chosen by buildOpponent; the getters below dereference
	 * it directly, so it must be set first.
	 */
	private Opponent opponent;
	
	public LeveledItem getNpcWeaponSpec() {
		log.assertNotNull(opponent.weapon, "getNpcWeaponSpec is null");
	    return opponent.weapon;
	}

	public LeveledItem getNpcWeapon2Spec() {
		log.assertNotNull(opponent.offhandWeapon, "getNpcWeapon2Spec is null");
	    return opponent.offhandWeapon;
	}
	
	public Opponent getOpponent() {
		return this.opponent;
	}

	public ElementSet getOpponentRpsTypes() {
		return opponent.rune;
	}

	public boolean isOpponentMirrored() {
		return opponent.isMirrored();
	}
	
	public BattleMode getBattleType() {
		return battleType;
	}
	
	public boolean isRush() {
		return battleType == BattleMode.RUSH;
	}

	public boolean isBoss() {
		return battleType == BattleMode.BOSS;
	}

	/** The boss battle of a raid. */
	public boolean isRaidBoss() {
		return isBoss() && stage.isRaidQuest();
	}
	
	public boolean isOpponentSpecial() {
		return opponent.ghost;
	}

	public boolean isSkippable() {
		// Only the first two battles of a stage that starts special are unskippable. For example,
		// battle 2 there gives false and battle 3 gives true, while every battle of other stages
		// gives true.
		return !stage.isStageStartSpecial() || battleNumber >= 3;
	}

	public boolean isFollowedByRush() {
	    // isLastBattle is tested first, so getNextBattle is asked only when a next battle exists;
	    // after that, both this battle and the next must be rushes.
	    return !isLastBattle() && isRush() && getNextBattle().isRush();
	}
	
	public ConfigProvider getRoomType() {
		return roomType;
	}
	public void setRoomType(ConfigProvider roomType) {
		this.roomType = roomType;
	}

	public ResourceSource getRoomSource() {
		log.assertNotNull(roomType, "getRoomSource with roomType null?");
		return roomType.getResource();
	}
	
	public boolean isFrenzyBattle() {
		// Any slot after the first is a frenzy battle; slot 0 or the unset -1 counts only when it
		// continues the previous battle's room.
		return getRoomIndex() > 0 ? true :isFrenzyContinuation(); 
	}

	public boolean isFrenzyContinuation() {
		if (mayBeFrenzy()) {
			Battle prevBattle = getPreviousBattle();
			log.assertNotNull(prevBattle, "isFrenzy - mayBeFrenzy true but no prev battle?");
			// mayBeFrenzy guarantees a previous battle with the same room resource whose slot
			// offers FRENZY; it is a continuation only if it also uses the same slot index.
			return prevBattle.getRoomIndex() == getRoomIndex();
		}
		return false;
	}
	
	public boolean mayBeFrenzy() {
		Battle prevBattle = getPreviousBattle();
		// Both battles need a room type, since getRoomSource is read on each.
		return prevBattle != null
			&& prevBattle.getRoomSource().equals(getRoomSource())
			&& prevBattle.getAvailableStyles().contains(Stance.FRENZY);
	}
	
	public int getRoomIndex() {
		return roomIndex;
	}
	public boolean hasNextRoom() {
		// With 3 slots, index 1 has a next room (3 > 2) but index 2 does not; with the unset index
		// -1, any room type with at least one slot qualifies.
		return roomType != null && roomType.getSlotCount() > roomIndex + 1;
	}

	public Animator getOpponentSummary() {
		return Animator.create(opponent, true, null);
	}

	public Animator getOpponentSummaryAlt() {
		return Animator.create(opponent, false, null);
	}

	public int getNpcMaxHp() {
		// explicit NPC hit points take precedence over the battle leveling
		int hp = opponent.getMaxHp();
		// A non-positive NPC value means none was given. HP then comes from the leveling's
		// npcDamage, which initBattleLeveling or setBattleLeveling must have set.
		if (hp <= 0) {

			log.assertNotNull(battleLeveling, "getNpcMaxHp battleLeveling is null");
			hp = battleLeveling.npcDamage;

			// Only quests that award XP scale by opponent level; the float product is rounded back
			// to an int.
			if (stage.awardsXp()) {
				int defensiveLevel = opponent.level;
				float scaleAdjustment = ScalingUtil.getLevelMultiplier(defensiveLevel);
				hp = Math.round(hp * scaleAdjustment);
				log.debug("getNpcMaxHp defensiveLevel ", defensiveLevel, " adjustment ", scaleAdjustment, " -> HP ", hp);
			}
		}
		return hp;
	}
	public int getNpcHp2() {
		int hp = opponent.getStartHp();
		// Start HP falls back to the maximum when it is not positive.
		if (hp <= 0) hp = getNpcMaxHp();
		return hp;
	}

	private List<Stance> getAvailableStyles() {
		// Styles offered by the current slot of the room type; needs both roomType and roomIndex
		// set.
		return roomType.getSlot(roomIndex);
	}

	public boolean isRoomAvailable() {
		return roomType.isSlotValid(roomIndex);
	}
	
	public Stance pickEntryStyle() {
		List<Stance> styles = new ArrayList<Stance>();
		Stance pick = null;
		// A frenzy continuation enters in WAITING.
		if (isFrenzyContinuation()) {
			if (this.getAvailableStyles().contains(Stance.WAITING)) {
				pick = Stance.WAITING;
			}
			else {
				pick = Stance.WAITING;
			}
		}
		else {
			// Drops the stance that faces against the opponent; waiting, frenzy and frozen stay.
			for (Stance s : getAvailableStyles()) {
				if (opponent.isMirrored()) {
					if (s.isNotLeft()) styles.add(s);
				} else if (s.isNotRight()) { 
					styles.add(s);
				}
			}

			// don't enter at a stance where the opponent overflows
			for (Stance s : new ArrayList<Stance>(styles)) {
				if (opponent.isFrozenBy(s)) {
					styles.remove(s);
					if (styles.size() == 0) {
						styles.add(Stance.WAITING);
					}
				}
			}

			
			// The list can be empty here only when no slot stance passed the facing filter.
			log.assertTrue(styles.size() > 0, "pickEntryStyle no available styles");
			
			// prefer an unmatched stance when available
			if (StringUtil.force()) {
				for (Stance s : new Stance[] { Stance.LEFT, Stance.RIGHT }) {
					if (styles.contains(s)) {
						return s;
					}
				}
			}
			pick = (Stance) StringUtil.pickRandom2(styles);
		}
		return pick;
	}
	
	
	public float getTargetDuration() {
		// Takes a base per battle type, then scales it by opponent version and boss status. For
		// example, a BOSS battle with a boss opponent of version 6 gives 60 × 1.5 × 1.25 = 112.5,
		// and a RUSH battle with a non-boss of version 4 gives 12 × 1.3 = 15.6.
		float base;
		switch (getBattleType()) {
		case BOSS:
	        if (opponent.boss) {
	            base = 60;
	        } else {
	            base = 50;
	        }
			break;
		case INTRO:
		case NORMAL:
			base = 23;
			break;
		case RUSH:
	        base = (!opponent.boss ? 12 : 23);
			break;
		default:
			// Other battle types get 0, which stays 0 after every multiplier.
			log.todo("getTargetDuration TODO ", getBattleType());
			base = 0;
			break;
		}
		
		// Version 6 and up takes 1.5, versions 4 and 5 take 1.3, and older ones keep the base.
		if (opponent.version >= 6)
			base = base*1.5f;
		else if (opponent.version >= 4)
			base = base*1.3f;
		
		// This factor applies on top of the base choice, so a boss opponent in a BOSS battle
		// raises both the base and the result.
		if (opponent.boss) {
			base = base*1.25f;
		}
		return base;
	}

	public BaseWeapon userWeapon;
	public BaseWeapon getUserWeapon() {
		return userWeapon;
	} 

	private BaseWeapon secondaryUserWeapon;

	/**
	 * Leveling from a simulation or loaded directly. It is null until one of the two setters runs,
	 * and the leveling getters below read its fields without a check.
	 */
	private SwBattleLeveling battleLeveling;

	protected void initBattleLeveling(SimulationResult result) {
		// The simulation result must belong to this battle: its generation equals battleNumber and
		// it points back to this instance.
		log.verify(result.generation == battleNumber, this, "getNpcHp() generation ", result.generation, " != battleNumber ", battleNumber);
		log.assertTrue(result.battle == this, "battle mismatch");

		battleLeveling = new SwBattleLeveling();
		battleLeveling.userWeaponId = result.getAttack().getId();
		battleLeveling.userNAttacks = result.userNAttacks;
		// The simulated length is rounded to an int count of NPC attacks.
		battleLeveling.npcNAttacks = Math.round(result.length);
		battleLeveling.userDamage = result.userDamage;
		battleLeveling.npcDamage = result.npcDamage;
	}

	protected void setBattleLeveling(SwBattleLeveling battleLeveling) {
		this.battleLeveling = battleLeveling; 
	}
	
	public boolean hasBattleLeveling() {
		return battleLeveling != null;
	}
	
	public BaseWeapon getLevelingUserWeapon() {
		// Resolves the stored weapon id back to a weapon.
		return Sword.findById(battleLeveling.userWeaponId);
	}
	
	public int getUserNAttacks() {
		return battleLeveling.userNAttacks;
	}
	
	
	public int getNpcNAttacks() {
		return battleLeveling.npcNAttacks;
	}
	
	public int getUserDamage() {
		return battleLeveling.userDamage;
	}
	
	public boolean isFirst() {
		return battleNumber == 1;
	}
	
	public boolean isLastBattle() {
		// indexOf relies on equals, which compares quest and battleNumber; with 5 battles, index 4
		// is the last.
		return stage.battles.indexOf(this) == stage.battles.size() - 1;
	}
	
	public Quest getStage() {
		return stage;
	}
	
	/** @param currentAttack may be null */
	public boolean shouldSkipIntro(AttackType currentAttack) {

		// Because && binds tighter than ||, the intro is skipped for the first battle of a stage
		// that starts special, or for an INTRO battle when the current attack is special.
		return stage.isStageStartSpecial() && isFirst()
			|| (currentAttack != null && currentAttack.special && battleType == BattleMode.INTRO);

	}

	public boolean isIntro() {
		return battleType == BattleMode.INTRO;
	}
	
	// Drops --------------------------------------------------------------
	
	private List<Drop> currentDrops;
	private int dropIndex;
	
	/**
	 * Copy of the items passed to prepareUserWeapons.
	 */
	private HashSet<GameItem> userItems;
	
	/**
	 * Resets the cursor so claiming restarts at the first drop; it is synchronized with claimDrop
	 * so the list and the cursor change together.
	 */
	protected synchronized void setCurrentDrops(List<Drop> drops) {
		currentDrops = drops;
		dropIndex = 0;
	}

	protected Drop getDrop() {
		Drop drop;
		// Within the completed range the battle is a replay: an empty drop is kept, and any other
		// drop is swapped for a fresh random mid-silver drop unless needsForcedDrop keeps the real
		// one. Forced drops and battles past the completed range give their own drop.
		if (isInitialDropRange() && !needsForcedDrop()) {
			if (this.drop.type == DropType.EMPTY) {
				drop = this.drop;
			} else {
				log.debug("initial drop is claimed; creating random replay drop");
				drop = Drop.randomMidSilver(new Random());
			}
		} else {
			drop = this.drop;
		}
		return drop;
	}
	
	public boolean isInitialDropRange() {
		// True for battles numbered at or below the stage's highest completed battle.
		return battleNumber <= stage.getMaxCompletedBattle();
	}

	/** For an initial drop, returns true if the drop should be forced instead of the empty replay drop. */
	public boolean needsForcedDrop() {
		boolean shouldForceDrop = false;
		
		// Only item drops can be forced. On the last battle, the stage needing its primary drop is
		// enough; earlier battles also need the item to be a Consumable the user has none of.
		if (drop.isItemDrop()) {
			GameItem item = drop.item.getItem();
			
			if (isLastBattle()) {
				if (stage.userNeedsPrimaryDrop()) {
					shouldForceDrop = true;
					log.debug("forceInitialDrop true to add unused ", item);
				}
			} else {
				if (stage.userNeedsPrimaryDrop() && item instanceof Consumable && !item.hasAny()) {
					shouldForceDrop = true;
					log.debug("forceInitialDrop true to get missing ", item);
				}
			}
		}
		
		return shouldForceDrop;
	}

	public Drop getCurrentDrop() {
		log.assertNotNull(currentDrops, "getDrop with null currentDrops; did you call prepareDrop?");
		// Returns null once every drop has been claimed (cursor at or past the end) or when no
		// list was set.
		return currentDrops != null && dropIndex < currentDrops.size() ? currentDrops.get(dropIndex) : null;  
	}

	public List<Drop> getCurrentDrops() {
		return currentDrops;
	}

	public synchronized Drop claimDrop(UserSwordState userState) {
		log.debug("claimDrop ", dropIndex);
		// An unclaimed drop must remain, because the result is dereferenced right below.
		Drop currentDrop = getCurrentDrop();

		if (currentDrop.isItemDrop()) {
			GameItem item = currentDrop.item.getItem();
			if (item instanceof Gem) {
				Gem gem = (Gem)item;
				// Reports a gem whose special power is not satisfied, through checkTrue with a
				// condition already known to be false.
				if (gem.isSpecialPowerSatisfied() == false) {
					log.checkTrue(gem.isSpecialPowerSatisfied(), "claimDrop ", this, " ", currentDrop, " missing affected weapon");
				}
			}
		}
		
		Database database = new Database();
		// Claiming and raising the stage's completed battle share one transaction, which is marked
		// successful only if both calls return.
		database.beginTransaction();
		try {
			currentDrop.claim(database);
			stage.updateMaxCompletedBattle(database, battleNumber);
			database.setTransactionSuccessful();
		}
		finally {
			// The finally block closes the transaction, reloads the stage from the database and
			// applies the drop's effect to the user state, whether or not the commit happened.
			database.endTransaction();
			stage.refreshFromDb(database);
			currentDrop.applyEffect(database, userState); 
		}
		
		// The cursor advances only after a claim that did not throw, so a failed claim leaves the
		// same drop current.
		dropIndex++;

		return currentDrop;
	}
	
	public void prepareUserWeapons(HashSet<GameItem> uite) {
		// Works on a copy, so the drop item added to uite at the end is not part of this battle's
		// items or weapons.
		userItems = new HashSet<GameItem>(uite);

		userWeapons = new ArrayList<BaseWeapon>();
		for (GameItem gameItem : userItems) {
			if (gameItem instanceof BaseWeapon) {
				log.verifyNot(userWeapons.contains(gameItem), "dup userWeapon ", gameItem);
				userWeapons.add((BaseWeapon)gameItem);
			}
		}

		// ensure the quest's required weapon is available to the user
		if (stage.getRequiredWeapon() != null) {
			if (userWeapons.contains(stage.getRequiredWeapon()) == false) {
				userWeapons.add(stage.getRequiredWeapon()); 
			}
		}
		// The list is made unmodifiable; addGemWeapon replaces it rather than editing it.
		userWeapons = Collections.unmodifiableList(userWeapons);
		
		
		// The caller's set gains this battle's item drop, while this battle's copy stays as it
		// was.
		if (drop.type == DropType.ITEM) {
			uite.add(drop.item.getItem());
		}
	}

    public List<BaseWeapon> userWeapons; 

    public void addGemWeapon(BaseWeapon weapon) {
        // Only for boss opponents, and only after prepareUserWeapons has built the list.
        log.assertTrue(opponent.boss, "addGemWeapon without superBoss");
        log.verifyNot(userWeapons.contains(weapon), "dup userWeapon ", weapon);
        ArrayList<BaseWeapon> a = new ArrayList<BaseWeapon>(userWeapons);
        a.add(weapon);
        userWeapons = Collections.unmodifiableList(a);
    }

	public String getKey() {
		// Battle 3 gives the quest key followed by ".3".
		return stage.getQuestKey() + "." + battleNumber;
	}
	
	public String getDisplayName() {
		// Joins map name key, map order, quest order and a two-digit battle number; map order 2,
		// quest order 5 and battle 7 give "<name>:2.5.07".
		return StringUtil.format("%s:%d.%d.%02d",
								 stage.map.getNameKey(),
								 stage.map.getOrder(),
								 stage.order,
								 battleNumber);
	}
	
	public int compareToBattle(Battle o) {
		// Equal numbers are only logged; the result is then 1, so this never reports equality.
		if (battleNumber == o.battleNumber) {
			log.warn("dup battle number!? " + battleNumber);
		}
		
		return (battleNumber < o.battleNumber ? -1 : 1);
	}

	
	
	
	/**
	 * Armors the opponent against the recommended weapon while leaving more than maxNBlocks of its
	 * attack zones unprotected. When the zones the weapon cannot hit exceed maxBlocks, random
	 * allowed pieces are tried until that leftover count drops to maxBlocks or below (or for every
	 * piece, when cowardly) or the pieces run out. Otherwise a single random piece is tried.
	 */
	private void setArmorForRecommendedWeapon2(Random random, BaseWeapon weapon, boolean cowardly, boolean bossLevelCoward, boolean isTextTutorial) 
	{
	    // opponents are unarmored before this runs
	    log.assertTrue(opponent.getArmorSet().size() == 0, "setArmorForRecommendedWeapon() expected empty opponent armor");
	    log.assertTrue(opponent.allowedArmor.size() > 0, "setArmorForRecommendedWeapon() no available armor");  

	    log.report(weapon.isMergedWeapon(), "setArmorForRecommendedWeapon should not be passed a custom weapon");
	    
	    int maxBlocks = opponent.maxNBlocks;
	    
	    log.verify(!opponent.boss || weapon.getAttackTypes().equals(Zone.allZones()), "superboss ", opponent, " but recommended weapon ", weapon);

	    EnumSet<Zone> userWeaponZones = weapon.getAttackTypes();

	    // Used only for the log below; 4 weapon zones and 2 blocks give 1.
	    int maxAtkRecoToArmor = userWeaponZones.size() - maxBlocks - 1;
	    if (maxAtkRecoToArmor < 0) {
	        log.todo("maxRecommendedAttacksToArmor ", maxAtkRecoToArmor);
	    }
	    
	    EnumSet<Zone> userWeaponRemainders = EnumSet.complementOf(userWeaponZones);
	    
	    if (userWeaponRemainders.size() > maxBlocks) {

	        EnumSet<ArmorPiece> available = opponent.allowedArmor.clone();

	        EnumSet<Zone> needToAdd = userWeaponZones.clone();
	        EnumSet<Zone> remaining = userWeaponRemainders.clone();

	        // The loop ends, because each pass removes one piece from available, whether it is
	        // accepted or not.
	        while ((cowardly || remaining.size() > maxBlocks) && available.size() > 0) {
	            
	            ArmorPiece selected; 
	            
	            // In the text tutorial the left shield is tried first.
	            if (isTextTutorial && available.contains(ArmorPiece.ShieldL)) {
	                selected = ArmorPiece.ShieldL;
	            }
	            else {
	                selected = StringUtil.pickRandomElement(available, random);
	            }
	            available.remove(selected);
	            
	            EnumSet<Zone> defenseSurface = selected.getZones(opponent.isMirrored());

	            // the weapon must still reach more than maxBlocks zones with this piece worn
	            EnumSet<Zone> needToAddAfterArmor = needToAdd.clone();
	            needToAddAfterArmor.removeAll(defenseSurface);

	            // A piece must leave more than maxBlocks weapon zones open: with 5 weapon zones
	            // and maxBlocks 2, a piece covering 2 of them leaves 3 > 2. Unless bossLevelCoward
	            // is set, it must also cover at least one zone the weapon cannot hit.
	            if (needToAddAfterArmor.size() > maxBlocks) {
	                if (bossLevelCoward || Zone.anyMatch(remaining, defenseSurface)) {  
	                    opponent.addArmor(selected);
	                    // Covered zones leave both sets, so later pieces are judged against what
	                    // is still open.
	                    needToAdd.removeAll(defenseSurface);
	                    remaining.removeAll(defenseSurface);
	                }
	            }
	        }
	    } else {
	        // add a single random piece unless it would block too much of the weapon
	        ArmorPiece single = StringUtil.pickRandomElement(opponent.allowedArmor, random);
	        EnumSet<Zone> remainingAfterArmor = userWeaponZones.clone();
	        remainingAfterArmor.removeAll(single.getZones(opponent.isMirrored()));
	        if (remainingAfterArmor.size() > maxBlocks) {
	            opponent.addArmor(single);
	        } else {
	            log.debug("xxx must not add ", single, " to ", opponent);
	        }
	    }
	}
	
	/**
	 * Needs userWeapons from prepareUserWeapons, and adds at most one piece.
	 */
	private void setArmorGeneric2(Random random) {
	    // used when there is no known user weapon
	    log.assertTrue(opponent.getArmorSet().size() == 0, "setArmorGeneric() expected empty opponent armor");
	    log.assertTrue(opponent.allowedArmor.size() > 0, "setArmorGeneric() no available armor");  

	    // add the first random piece that leaves some user weapon unblocked
	    EnumSet<ArmorPiece> p = opponent.allowedArmor.clone();

	    while (p.size() > 0) {
	    	// Each draw removes the piece from the pool, so the loop runs at most once per allowed
	    	// piece.
	    	ArmorPiece armor = StringUtil.removeRandomElement(p, random);
	        EnumSet<Zone> opponentZonesWouildLose = armor.getZones(opponent.isMirrored());
	        for (BaseWeapon potentialUserWeapon : userWeapons) {
	            EnumSet<Zone> remainingFor = potentialUserWeapon.getCurrentWeapon().getAttackTypes().clone();
	            
	            remainingFor.removeAll(opponentZonesWouildLose);
	            // One user weapon hitting more than maxNBlocks zones past this piece is enough to
	            // accept it.
	            if (remainingFor.size() > opponent.maxNBlocks) {
	                opponent.addArmor(armor);
	                return;
	            }
	        }
	    }
	    log.debug("xxx adding any armor would nerf all user weapons ", this);
	}
	
	/**
	 * Adds every allowed piece that fits entirely within the zones not blocked by armor, then
	 * removes non-shield pieces that a shield covers; the opponent's overall blocked zones must
	 * come out unchanged.
	 */
	private void fillOutArmor()
	{
	    // Snapshot taken before additions, so every piece added in the loop is judged against the
	    // original open zones.
	    EnumSet<Zone> zones = opponent.getNonArmorBlocks().clone();
	    EnumSet<Zone> attackZones = opponent.getAllBlocks().clone(); // must not change through additions

	    // Also a snapshot, so only a shield worn before this call triggers the cleanup below.
	    EnumSet<ArmorPiece> armor = opponent.getArmorSet().clone();

	    for (ArmorPiece candidate : opponent.allowedArmor) {
	            
	        if (!armor.contains(candidate)) {
	            if (zones.containsAll(candidate.getZones(opponent.isMirrored()))) {
	                opponent.addArmor(candidate);
	            }
	        }
	    }
	    
	    // with a shield, drop non-removable pieces the shield already covers
	    if (ArmorPiece.anyMatch(armor, ArmorPiece.shieldPieces)) {
	        
	        // Only ShieldL's zones are used, which holds while it is the single shield piece.
	        log.assertTrue(ArmorPiece.shieldPieces.size() == 1, "TODO >1 shield");
	        
	        EnumSet<Zone> shieldZones = ArmorPiece.ShieldL.getZones(opponent.isMirrored());

	        for (ArmorPiece piece : opponent.getArmorSet()) {
	            if (piece.isShield == false && shieldZones.containsAll(piece.getZones(opponent.isMirrored()))) {
	                opponent.removeArmor(piece);
	            }
	        }
	    }

	    log.assertTrue(attackZones.equals(opponent.getAllBlocks()), "fillOutArmor final zones changed?");
	}
	    
	/**
	 * Does nothing for locked opponents. Armored ones are armored against userWeapon, or against
	 * the previous battle's attack when userWeapon is null; every unlocked opponent then gets
	 * fill-out armor and NPC weapons.
	 */
	protected void setupArmor(Random random) {
		
		if (!opponent.isLocked()) {
			
		    if (opponent.armored) {
		    	BaseWeapon recommendedWeapon; 
		     	
		        // Map order 1 with quest order 2 is the text tutorial, which must end with the
		        // left shield.
		        boolean isTextTutorial = (stage.map.getOrder() == 1 && stage.order == 2);

		    	if (userWeapon != null) 
		    		recommendedWeapon = userWeapon ;
		    	else 
		    		recommendedWeapon = previousUserWeapon.getAttack();
		    	
		    	
		    	if (recommendedWeapon != null) {
		            
		    		// Neither cowardly nor boss-level coward mode is used here.
		    		setArmorForRecommendedWeapon2(random, recommendedWeapon.getCurrentWeapon(), false, false, isTextTutorial);
		            
		            log.assertTrue(isTextTutorial == false || opponent.getArmorSet().contains(ArmorPiece.ShieldL), "no shield for first armored battle");
		            
		    	} else {
		    	    log.error("Should always have expectedWeapon");
		    	    // Without a recommended weapon, armor is checked against all user weapons.
		    	    setArmorGeneric2(random);
		    	}
		    	
		    }
			
		    fillOutArmor();
			
			setupSpecialWeapons(random);
		}
		
	}

	/**
	 * Equips humanoid opponents with a random primary weapon: one matching the first rune aspect,
	 * or any NPC weapon for a goliath. Two-handed opponents also get an offhand weapon matching
	 * the second aspect, or the first aspect if there is only one.
	 */
	protected void setupSpecialWeapons(Random random) {
		if (opponent.type.isHumanoid()) {

			log.report(secondaryUserWeapon != null && opponent.rune.size() < 2, "special weapon but opponent has only 1 RPS type");
			List<BaseWeapon> weapons;
			
			Iterator<Aspect> it = opponent.rune.iterator();
			// The rune must hold at least one aspect, because next() is called unconditionally.
			Aspect a0 = it.next();
			Aspect a1 = it.hasNext() ? it.next() : null;
			
	        if (opponent.goliath) {
	            weapons = BaseWeapon.getNpcWeapons();
	        } else {
	            weapons = new ArrayList<BaseWeapon>(Sword.findBaseSwordsByRps(ElementSet.of(a0)));
	        }
			
			// The primary is removed from the pool, so an offhand drawn later from the same pool
			// differs from it.
			BaseWeapon primaryWeapon = (BaseWeapon) StringUtil.removeRandomElement(weapons, random);
			opponent.weapon = new LeveledItem(primaryWeapon, opponent.level);
			log.verify(primaryWeapon.isEquippable(), "primaryWeapon not ok for NPC ", primaryWeapon);
			
			if (opponent.twoHanded) {
				BaseWeapon secondaryWeapon;

				if (a1 == null) {
					a1 = a0;
				}
				
				// A goliath's offhand comes from the base swords of the second aspect, not from
				// the NPC weapon pool.
				if (opponent.goliath) {
				    weapons = new ArrayList<BaseWeapon>(Sword.findBaseSwordsByRps(ElementSet.of(a1)));
				}
				else {
    				// the same type keeps drawing from the remaining weapons
    				if (a0.equals(a1) == false || weapons.size() == 0) {
    				    // With both aspects fire and three fire swords, the primary takes one and
    				    // the offhand picks from the other two. Had the pool held one sword, it is
    				    // fetched again and both hands may match.
    				    weapons = new ArrayList<BaseWeapon>(Sword.findBaseSwordsByRps(ElementSet.of(a1)));
    				}
    			}

				secondaryWeapon = (BaseWeapon) StringUtil.removeRandomElement(weapons, random);
				opponent.offhandWeapon = new LeveledItem(secondaryWeapon, opponent.level);
				log.verify(secondaryWeapon.isEquippable(), "secondaryWeapon not ok for NPC ", secondaryWeapon);
			}
		}
	}

	/** Picks the opponent if none is set and decides its mirroring and entry style. */
	public void buildOpponent(Random random) {
		
		// Locked opponents are left as they are; an unlocked existing opponent keeps its type but
		// gets a new facing.
		if (opponent == null || opponent.isLocked() == false) {

			OpponentSet opponentSet = stage.getOpponents();
			final Battle prevBattle = getPreviousBattle();
			final Battle twoBefore = prevBattle != null ? prevBattle.getPreviousBattle() : null;

			boolean isRush = (battleType == BattleMode.RUSH);
			boolean isBoss = (battleType == BattleMode.BOSS);
					
			if (opponent == null) {
				
				// Without a valid room slot, gargoyles are removed from a copy, which leaves the
				// quest's set untouched.
				if (!isRoomAvailable()) {
					opponentSet = opponentSet.copy();
					opponentSet.removeType(UnitType.Gargoyle);
					log.verify(opponentSet.size() > 0, "no opponents after removing gargoyle ", this);
				}
				
				boolean restrictAquaFire = false;
				if (!stage.map.isFinished()) {
					// On unfinished maps, 20% of battles accept only types that can be goliaths.
					restrictAquaFire = (random.nextFloat() < 0.20f);
				}
				Opponent pick;
				if (!isBoss) {
					int attempts = 0;
					for(;;) {
						pick = opponentSet.pickRandom(random);
						// Rush battles accept only basic types; picks failing this test or the
						// goliath restriction do not count toward the three attempts.
						if (!isRush || pick.type.isBasic()) {
							if (!restrictAquaFire || pick.type.canBeGoliath()) {
								// retry up to three times while the pick resembles both previous opponents
								if (++attempts >= 3 ||  prevBattle == null || twoBefore == null || !pick.matches(prevBattle.opponent) || !pick.matches(twoBefore.opponent))
									break;
							}
						}
					}
				} else {
					pick = opponentSet.pickRandomMaxVersion(random);
				}
				this.opponent = pick.copyPlain();
				
			}
			
			log.assertNotNull(roomType, "check opponent before roomType set");
			
			log.verifyNot(opponent.type == UnitType.Gargoyle && !isRoomAvailable(), "buildOpponent gargoyle for ", this);
			
	        boolean anyLtr = false, anyRtl = false;

            // Mirroring follows the slot's stances: random when both left and right entries exist,
            // otherwise mirrored only if some right entry does.
            for (Stance entryStance : getAvailableStyles()) {
                anyRtl |= entryStance.isRight();
                anyLtr |= entryStance.isLeft();
            }
            
            if (anyRtl && anyLtr) {
                this.opponent.setMirrored(random.nextBoolean());
            } else {
                log.verify(anyRtl || anyLtr, "no valid mirroring choice for ", getAvailableStyles());
                this.opponent.setMirrored(anyRtl);
            }
			
			pickEntryStyle();
			
			opponent.unused = isRush;
			
			if (opponent.goliath) {
			    // Goliaths are never left-handed.
			    opponent.leftHanded = false;
			    log.verifyNot(!opponent.type.canBeGoliath(), "Goliath battle with opponent ", opponent);
			}
			
		}
	}	

	public boolean shouldUseItem(GameItem item) {
	    boolean shouldUseItem = false;
	    // Null gives false. In raid quests every consumable is used; elsewhere only the battle's
	    // own special or secondary item is used, compared by identity.
	    if (item != null) {
	        
	        log.verify(item.isConsumable(), "shouldUseItem for non-consumable item ", item);
	        
	        if (stage.isRaidQuest()) {
	        	shouldUseItem = true;
	        }
	        else {
		        shouldUseItem = specialItem == item || secondaryItem == item;
	        }
	    }
	    return shouldUseItem;
	}
	
	

	public List<GameItem> getUsableItems() {
		// Special item first, then the secondary gem; empty when neither is set.
		ArrayList<GameItem> items = new ArrayList<GameItem>(2);
		if (specialItem != null) items.add(specialItem);
		if (secondaryItem != null) items.add(secondaryItem);
		return items;
	}
	
	/** may be null */
	public Consumable getSpecialItem() {
		return specialItem;
	}
	
	public boolean hasSpecialItemUsable() {
		return specialItem != null && specialItem.isUsable();
	}
	
	public boolean hasSpecialItemQualified() {
		return specialItem != null && specialItem.isBonusPotion();
	}

	/** may be null */
	public Gem getSecondaryItem() {
		return secondaryItem;
	}

	public float getSpecialItemMultiplier() {
		// Neutral factor 1 unless a usable special item supplies its speed acceleration.
		return specialItem != null && specialItem.isUsable() ? specialItem.getSpeedAcceleration() : 1;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	public boolean isFlagged() {
		return flagged;
	}
	
	public boolean isPlayable() {
		return true;
	}

	public int getBattleHash() {
		// 0 marks "not computed", so an opponent level of 0 is recomputed on every call.
		if (hashCache == 0) {
			hashCache = ChallengeLevel.getOpponentLevel(this);
		}
		return hashCache;
	}
	
	@Override public String toString() {
		return StringUtil.format("Battle %6s %-7s (%s) %s", getKey(), battleType, opponent, drop);
	}

	public String getPath() {
		return stage.getFolderPath()  + "/battle_" + battleNumber;
	}

	public String getId() {
		return getKey();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals: battleNumber and quest.
		result = prime * result + battleNumber;
		result = prime * result + ((stage == null) ? 0 : stage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Battle other = (Battle) obj;
		if (battleNumber != other.battleNumber)
			return false;
		if (stage == null) {
			if (other.stage != null)
				return false;
		} else if (!stage.equals(other.stage))
			return false;
		return true;
	}

	public float getDurationMultiplier() {
	    // Last battles add 20% on final boss quests and 10% otherwise; an adjustment of 1.0
	    // becomes 1.2 or 1.1.
	    float f = stage.getDifficultyAdjustment();
        return isLastBattle() ? (float)(f * (stage.isFinalBossQuest() ? 1.2 : 1.1)) : f;
	}
}
