/*
 * Holds the state of one shared multiplayer challenge, either a raid against a single boss or a
 * frenzy against a count of enemies, and records how much each account has contributed.
 * Contributions live in a list that also serves as the lock for every method that reads or changes
 * it. Remaining enemies, remaining boss hp and completion are worked out from that list on each
 * call rather than stored. The type is kept as a numeric typeCode and turned back into the enum on
 * demand by getType. buildServerRaid turns a raid challenge into a SwServerRaid whose remaining
 * duration is measured against network time.
 */
package com.garvinex.common.json;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Difficulty;
import unnamed.Logger;
import unnamed.NtpClock;
import unnamed.Uid;

public class SwServerMPChallenge {

	private static final Logger log = new Logger(SwServerMPChallenge.class); 

	/**
	 * fromCode returns null for a code no constant has, and getType passes that null on to its
	 * callers.
	 */
	public enum Type {
		RAID(1),
		FRENZY(2);
	
		public final short code;
		private Type(int code) {
			this.code = (short) code;
		}
	
		public static Type fromCode(short code) {
			for( Type t : values() ) {
				if (t.code == code) return t;
			}
			return null;
		}
	}

	/**
	 * Wraps the hash's base64 text, the index and the total as "@<hash> <index> <total>@", then
	 * returns the base64 form of the Uid that Uid.fromLabel derives from that string.
	 */
	public static String buildTaggedString(Uid hash, int index, int total) {
		String taggedString = "@" + hash.toBase64() + " " + index + " " + total + "@";
		String label = Uid.fromLabel(taggedString).toBase64();
		return label;
	}

	/**
	 * Copies every stored field except questUUID, which is replaced; the drop is copied with
	 * copy() and the boss is deep-copied when present. Contributions are not carried over, so the
	 * copy starts with none. setRtRoomIndex runs before setType, so its frenzy check sees a null
	 * type at that point.
	 */
	public static SwServerMPChallenge copyWithQuestUUID(SwServerMPChallenge src, String questUUID) {
		SwServerMPChallenge result = new SwServerMPChallenge();
		result.setAllLastBattleDrop(src.getAllLastBattleDrop().copy());
		result.setBoss(src.getBoss() == null ? null : src.getBoss().deepCopy());
		result.setDuration(src.getDuration());
		result.setHasSpectral(src.isHasSpectral());
		result.setHasSpeed(src.isHasSpeed());
		result.setGrandBoss(src.isGrandBoss());
		result.setLevel(src.getLevel());
		result.setOriginalNumberOfEnemies(src.getOriginalNumberOfEnemies());
		result.setPlayerBaseHp(src.getPlayerBaseHp());
		result.setQuestUUID(questUUID);
		result.setRoomTheme(src.getRoomTheme());
		result.setRoomType(src.getRoomType());
		result.setRtRoomIndex(src.getRtRoomIndex());
		result.setTStart(src.getTStart());
		result.setType(src.getType());
		return result;
	}
	
	
	private String questUUID;
	
	private short roomTheme;
	
	private short roomType;
	
	/**
	 * The numeric form of type; the type field below only caches the enum and is rebuilt from this
	 * code by getType.
	 */
	private short typeCode;
	
	private transient Type type;
	/**
	 * Keeps at most one entry per account through setIndividualContribution; the list object is
	 * also the monitor for every read and write.
	 */
	private transient final ArrayList<SwMPRoomUpdate> contributions = new ArrayList<SwMPRoomUpdate>();
	
	private int npcLevel;
	
	private SwServerDrop allLastBattleDrop;
	private boolean hasSpeed;
	private boolean hasSpectral;
	
	private int playerBaseHp;
	
	private long tStart;
	private int duration;
	private boolean isGrandBoss;
	
	private int rtRoomIndex; // RAID only
	
	private int originalNumberOfEnemies; // FRENZY only
	
	private SwServerOpponent boss; // RAID only	
	
	/**
	 * Enemies still left once every contribution is subtracted, never below zero.
	 */
	public int getRemainingEnemies() {
		// Example: 30 enemies with contributions of 12 and 25 gives 30 - 37 = -7, which is clamped
		// to 0.
		synchronized(contributions) {
			int n = originalNumberOfEnemies;
			for (SwMPRoomUpdate contr : this.contributions) {
				n -= contr.contribution;
			}
			return Math.max(0, n);
		}
	}
	
	/**
	 * Any difficulty other than these three is logged and falls back to the 10 minutes set before
	 * the switch.
	 */
	public static int getPlayerMinutes(Difficulty d) {
		int minutes = 10;
		switch(d) {
		case NORMAL: minutes = 10; break;
		case HARD: minutes = 15; break;
		case INSANE: minutes = 20; break;

		default: 
			log.f("getPlayerMinutes with unknown raid difficulty with code" + d.code);
			break;
		}
		return minutes;
	}
	
	/**
	 * Starts from boss.maxHp, not startHp, so boss must be set, which holds only for raids.
	 * Example: maxHp 1000 with contributions 400 and 250 leaves 350.
	 */
	public int getRemainingBossHp() {
		synchronized(contributions) {
			int hp = boss.maxHp;
			for (SwMPRoomUpdate contr : this.contributions) {
				hp -= contr.contribution;
			}
			return Math.max(0, hp);
		}
	}
	
	public void setRtRoomIndex(int i) {
		// The check only logs; the value is stored whatever the type.
		if (type == Type.FRENZY) log.f("tried to set rt room index for a frenzy challenge (to " , i,  ")?");
		rtRoomIndex = i;
	}
	
	public int getRtRoomIndex() {
		if (type == Type.FRENZY) log.f("tried to get rt room index for a frenzy challenge?");
		return rtRoomIndex;
	}
	
	/**
	 * For a raid the flag is also copied onto the boss so the two stay in step, which needs boss
	 * to be non-null.
	 */
	public void toggleSpeed() {
		hasSpeed = !hasSpeed;
		if (getType() == Type.RAID) this.boss.speed = hasSpeed;
	}

	public void toggleSpectral() {
		hasSpectral = !hasSpectral;
		if (getType() == Type.RAID) this.boss.spectral = hasSpectral;
	}
	
	public short getRoomTheme() {
		return roomTheme;
	}
	public void setRoomTheme(short roomTheme) {
		this.roomTheme = roomTheme;
	}
	
	public short getRoomType() {
		return roomType;
	}
	public void setRoomType(short roomType) {
		this.roomType = roomType;
	}
	
	public String getQuestUUID() {
		return questUUID;
	}
	public void setQuestUUID(String questUUID) {
		this.questUUID = questUUID;
	}

	public Type getType() {
		// Resolved lazily from typeCode; if no constant matches, type stays null and the lookup is
		// tried again on the next call.
		if (type == null) type = Type.fromCode(this.typeCode);
		return type;
	}
	public void setType(Type type) {
		this.type = type;
		// A null type throws here when its code is read.
		this.typeCode = type.code;
	}
	public int getLevel() {
		return npcLevel;
	}
	public void setLevel(int level) {
		this.npcLevel = level;
	}
	public SwServerDrop getAllLastBattleDrop() {
		return allLastBattleDrop;
	}
	public void setAllLastBattleDrop(SwServerDrop allLastBattleDrop) {
		this.allLastBattleDrop = allLastBattleDrop;
	}
	public boolean isHasSpeed() {
		return hasSpeed;
	}
	public void setHasSpeed(boolean hasSpeed) {
		this.hasSpeed = hasSpeed;
	}
	public boolean isHasSpectral() {
		return hasSpectral;
	}
	public void setHasSpectral(boolean hasSpectral) {
		this.hasSpectral = hasSpectral;
	}
	public int getPlayerBaseHp() {
		return playerBaseHp;
	}
	public void setPlayerBaseHp(int playerBaseHp) {
		this.playerBaseHp = playerBaseHp;
	}
	
	/**
	 * 
	 * @param accountId
	 * @return null if no contribution from this player, otherwise return the latest contribution for this player.
	 */
	public SwMPRoomUpdate findContribution(String accountId) {
		// Returns the first match; because setIndividualContribution keeps one entry per account,
		// that entry is the account's current one.
		synchronized(contributions) {
			for (SwMPRoomUpdate contr : this.contributions ) {
				if (contr.accountId.equals(accountId)) return contr;
			}
			return null;
		}
	}
	
	/*
	 * @returns unmodifiable list
	 */
	public List<SwMPRoomUpdate> getContributions() {
		synchronized(contributions) {
			// The snapshot is taken under the lock, so callers can iterate it without holding the
			// lock or seeing later changes.
			return Collections.unmodifiableList(new ArrayList<SwMPRoomUpdate>(contributions));
		}
	}
	
	/**
	 *  maintains a single contribution per user
	 * @param newVer
	 * @return the delta (can be either +ve or -ve)
	 */
	public int setIndividualContribution(SwMPRoomUpdate newVer) {
		// For a known account, a delta of zero or more replaces the old entry and moves it to the
		// end. A negative delta keeps the old entry but is still returned. Example: old 5, new 8
		// replaces it and returns 3; old 5, new 3 keeps 5 and returns -2. An unknown account is
		// appended and its full contribution returned.
		synchronized(contributions) 
		{
			for (SwMPRoomUpdate oldVer : this.contributions) {
				if (oldVer.accountId.equals(newVer.accountId)) {
					int delta = newVer.contribution - oldVer.contribution;
					if (delta >= 0) {
						contributions.remove(oldVer);
						contributions.add(newVer);
					} else {
						log.e("setIndividualContribution ignoring -ve change (assumed race before eventual consistency) " , newVer);
					}
					return delta;
				}				
			}
			contributions.add(newVer);
			return newVer.contribution;
		}
	}

	/**
	 * complete if any room reported completion, or nothing is left to defeat
	 */
	public boolean isComplete() {
		synchronized(contributions) 
		{
			for (SwMPRoomUpdate contr : this.contributions) {
				if (contr.roomIsComplete) return true;
			}
		}
		// Uses getType() so the type is resolved from typeCode after deserialization.
		if (getType() == Type.FRENZY && getRemainingEnemies() <= 0) return true;
		if (getType() == Type.RAID && getRemainingBossHp() <= 0) return true;
		return false;
	}
	
	public long getEndTime() {
		// tStart is in milliseconds and duration in seconds; the long literal makes the product
		// long. Example: tStart 1,000,000 and duration 600 give 1,600,000.
		return tStart + duration * 1000l;
	}
	public long getTStart() {
		return tStart;
	}
	public void setTStart(long tStart) {
		this.tStart = tStart;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public boolean isGrandBoss() {
		return isGrandBoss;
	}
	public void setGrandBoss(boolean isGrandBoss) {
		this.isGrandBoss = isGrandBoss;
	}
	public int getOriginalNumberOfEnemies() {
		return originalNumberOfEnemies;
	}
	public void setOriginalNumberOfEnemies(int originalNumberOfEnemies) {
		this.originalNumberOfEnemies = originalNumberOfEnemies;
	}
	public SwServerOpponent getBoss() {
		return boss;
	}
	public void setBoss(SwServerOpponent boss2) {
		this.boss = boss2;
	}
	
	/**
	 * Which cap a raid gets depends on isGrandBoss.
	 */
	private static final int MAX_N_PLAYERS_RAID = 10;
	private static final int MAX_N_PLAYERS_BOSS = 20;

	public SwServerRaid buildServerRaid() {
		log.e(this.getType() == Type.RAID, "buildServerRaid not RAID");
		SwServerRaid res = new SwServerRaid();
		res.boss = this.getBoss();
		res.bossLevel = this.getLevel();
		res.campaignQuest = null;
		res.defenseDrop = new SwServerDrop();
		res.defenseDrop.type = SwServerDrop.DropType.EMPTY.code;
		res.maxDamageDrop = new SwServerDrop();
		res.maxDamageDrop.type = SwServerDrop.DropType.EMPTY.code;
		res.maxNPlayers = this.isGrandBoss ? MAX_N_PLAYERS_BOSS : MAX_N_PLAYERS_RAID;
		res.playerBaseHp = this.getPlayerBaseHp();
		res.playerData = new ArrayList<>();
		// Players are placed ten levels below the boss level.
		res.playerLevel = this.getLevel() - 10;
		res.playerMinRaidLevel = 0;
		res.questUUID = this.getQuestUUID();
		res.roomTheme = this.getRoomTheme();
		res.roomType = this.getRoomType();
		res.scoutDrop = new SwServerDrop();
		res.scoutDrop.type = SwServerDrop.DropType.EMPTY.code;
		res.scoutId = null;
		res.scoutScreenName = null;
		res.state = SwServerRaid.State.PUBLIC;
		// Levels below 25 map to NORMAL, 25 to 49 to HARD, and 50 or more to INSANE; for example,
		// level 30 gives HARD.
		Difficulty d = this.getLevel() < 25 ? Difficulty.NORMAL : this.getLevel() < 50 ? Difficulty.HARD : Difficulty.INSANE;
		res.difficulty = d.code;
		final long now = NtpClock.getNetworkTime().value;
		// The cast applies to the millisecond difference before the division, so 90,500 ms
		// remaining gives 90, and a challenge already past its end gives a negative value.
		res.duration = (int) (this.getEndTime() - now) / 1000;
		res.tEnd = this.getEndTime();
		// Reads boss directly, so this requires a raid with a boss set.
		res.bossStartHp = boss.startHp;
		
		return res;
	}
	
}
