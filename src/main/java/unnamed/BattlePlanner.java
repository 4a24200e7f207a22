/*
 * Plans a quest's battles in three fixed steps from one Random seeded by the quest's global order,
 * so the same quest always gets the same plan. groupBattles builds an IntrusiveList of
 * BattleGroup, one per battle, then hands out gems and full power potions and merges neighbours by
 * several passes before locking the list. assignWeapons walks the groups from last to first and
 * sets each group's attack weapon. assignOpponents reads those weapons to mark battles Weak or
 * Neutral, set each opponent's rune and place speed potions. Each step depends on the fields the
 * previous one wrote.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Plans battle groups, user weapons and opponent runes for a quest.
 */
public class BattlePlanner {
	static final Logger log = new Logger(BattlePlanner.class);

	private IntrusiveList<BattleGroup> battleGroups;

	private boolean planned = false;
	private final Quest quest;
	private final BaseWeapon requiredWeapon;
	private List<Gem> requiredGems;
	private List<Consumable> spectralPotions;
	private List<Consumable> fullPowerPotions;
	private final List<BaseWeapon> userWeapons;

	/**
	 * Splits the quest's required consumables into speed and bonus potions and collects the
	 * weapons in its cumulative item set. Consumables that are neither kind are dropped. Merged
	 * weapons and the same weapon object appearing twice are reported through the logger, not
	 * removed.
	 */
	public BattlePlanner(Quest quest) {
		this.quest = quest;
		requiredWeapon = quest.getRequiredWeapon();
		requiredGems = quest.getRequiredGear();

		spectralPotions = new ArrayList<>();
		fullPowerPotions = new ArrayList<>();

		for (Consumable potion : quest.getRequiredConsumables()) {
			if (potion.isSpeedPotion()) {
				spectralPotions.add(potion);
			} else if (potion.isBonusPotion()) {
				fullPowerPotions.add(potion);
			}
		}

		ArrayList<BaseWeapon> result = new ArrayList<>();
		for (GameItem i : quest.getCumulativeItemSet()) {
			if (i instanceof BaseWeapon) {
				result.add((BaseWeapon) i);
			}
		}
		// Read-only because later steps share this list and pick from it with the same Random.
		userWeapons = Collections.unmodifiableList(result);

		for (int i = 0; i < userWeapons.size(); i++) {
			log.assertFalse(userWeapons.get(i).isMergedWeapon(), this, " userWeapon has merged: ", userWeapons);
			for (int j = i + 1; j < userWeapons.size(); j++) {
				if (userWeapons.get(i) == userWeapons.get(j)) {
					log.fail(this, " userWeapon has dup: ", userWeapons);
				}
			}
		}
	}

	public void plan() {
		// The call order matters: assignWeapons needs the final groups and assignOpponents needs
		// every group's attack. Changing how many random values one step draws shifts every later
		// pick.
		Random random = new Random(quest.getGlobalOrder());
		groupBattles(random);
		assignWeapons(random);
		assignOpponents(random);
	}

	private void groupBattles(Random random) {
		battleGroups = new IntrusiveList<BattleGroup>();
		for (Battle b : quest.battles) {
			battleGroups.append(new BattleGroup(b));
		}

		/** assign gems to groups from the last one backward */
		int gi = requiredGems.size() - 1;
		// Gems go to groups with a flagged attack, counting back from the tail. With 2 gems and
		// flagged groups at positions 1, 3 and 4, gem 1 goes to group 4 and gem 0 to group 3.
		// Group 1 gets none.
		for (BattleGroup bg : battleGroups.reverseView()) {
			if (gi < 0) {
				break;
			}
			if (bg.anyFlaggedAttack()) {
				BattleGroup bm = bg;
				bm.gem = requiredGems.get(gi);
				gi--;
			}
		}

		// Fewer flagged groups than gems leaves gi above -1, which fails this check.
		log.assertTrue(gi == -1, this, " did not use all required gems ", requiredGems);

		/** merge runs of done groups */
		for (BattleGroup bg = battleGroups.getHead(); bg != null; bg = bg.getNext()) {
			// The while loop keeps absorbing the next group as long as both this group and the
			// next one are all done, so a whole run collapses into its first group.
			while (bg.allDone() && bg.hasNext() && bg.getNext().allDone()) {
				bg.mergeNext();
			}
		}

		int nextPotion = 0;

		/** a special first battle takes the first full power potion */
		if (quest.getFirstBattle().isOpponentSpecial()) {
			// This potion goes to the head group, which is still the first battle's group because
			// the merges above only fold later groups into earlier ones.
			if (nextPotion < fullPowerPotions.size()) {
				BattleGroup bg = battleGroups.getHead();
				log.assertNull(bg.potion, "first spectral battle already has potion ", bg.potion);
				bg.potion = fullPowerPotions.get(nextPotion);

				nextPotion++;
			} else {
				log.fail("First battle is spectral but no full power potion");
			}
		}

		/** remaining full power potions go to spectral groups from the end */
		for (BattleGroup bg : battleGroups.reverseView()) {
			// Hands the rest of the full power potions, in order, to groups that have a spectral
			// battle and no potion yet, starting from the tail. Groups given a potion here are
			// marked no-merge.
			if (nextPotion >= fullPowerPotions.size()) {
				break;
			}
			if (bg.anySpectral() && bg.potion == null) {
				bg.potion = fullPowerPotions.get(nextPotion);

				bg.setNoMerge();
				nextPotion++;
			}
		}

		BattleGroup bg = battleGroups.getTail();
		// Only a warning: the last group can be no-merge and still hold several battles if the
		// earlier all-done merge combined them.
		if (bg.isNoMerge() && !bg.isSingle()) {
			log.warn(this, " lastBattleGroup size ", bg.size(), " > 1, requiredFullPower ", fullPowerPotions,
					" requiredGems ", requiredGems);
		}

		/** merge following first-spectral groups into the current one */
		for (BattleGroup w = battleGroups.getHead(); w != null; w = w.getNext()) {
			// canMergeNext with Integer.MAX_VALUE puts no size limit on merging first-spectral
			// groups. The result is still checked against 6 battles, or 4 when no battle in the
			// group is a rush.
			while (w.hasNext() && w.getNext().isFirstSpectral() && w.canMergeNext(Integer.MAX_VALUE)) {

				w.mergeNext();
				if (w.size() > (w.anyRush() ? 6 : 4)) {
					log.warn(this, "spectral merge creating large group: ", w);
				}
			}

			// After the loop, a first-spectral next group may stay separate only if it holds an
			// active potion.
			log.assertFalse(w.hasNext() && w.getNext().isFirstSpectral() && !w.getNext().hasActivePotion(), this,
					" failed to merge ", w, " with ", w.getNext());
		}

		/** grow blocked groups backward to a random size */
		for (BattleGroup g = battleGroups.getTail(); g != null; g = g.getPrev()) {
			// Walks from the tail, and each blocked group absorbs earlier groups until it reaches
			// a random size of 2 or 3 or canMergePrevious(3) refuses.
			if (g.anyBlocked()) {
				int limit = randomGroupSize(random);
				while (g.size() < limit && g.hasPrev() && g.canMergePrevious(3)) {
					g.mergePrevious();
				}
			}
		}

		/** merge groups forward up to a random size */
		for (BattleGroup g = battleGroups.getHead(); g != null; g = g.getNext()) {
			// A new random limit is drawn for every group, so the Random is advanced once per
			// surviving group.
			int limit = randomGroupSize(random);
			while (g.hasNext() && g.canMergeNext(limit)) {
				g.mergeNext();
			}
		}

		/** merge single-battle groups with their next group once */
		for (BattleGroup g = battleGroups.getHead(); g != null; g = g.getNext()) {
			// A single-battle group is merged only once. If its next group is itself a single, the
			// result has two battles and is not revisited.
			if (g.size() == 1 && g.hasNext() && g.canMergeNext(Integer.MAX_VALUE)) {

				g.mergeNext();
			}
		}

		battleGroups.lock();
	}

	/**
	 * Keeps only the weapons whose element type is weaker than playerBest, preserving their order.
	 */
	private ArrayList<BaseWeapon> filterWeapons(List<BaseWeapon> list, ElementSet playerBest) {
		ArrayList<BaseWeapon> result = new ArrayList<>(list.size());
		for (BaseWeapon weapon : list) {
			if (weapon.getRpsType().isWeakerThan(playerBest)) {
				result.add(weapon);
			}
		}
		return result;
	}

	/**
	 * Pairs each weapon with its Advantage relative to strongest and returns the tracker's max
	 * items, the candidates used when an opponent's start rune is fixed.
	 */
	private ArrayList<BaseWeapon> sortWeapons(List<BaseWeapon> list, ElementSet strongest) {
		MinMaxTracker<BaseWeapon, Advantage> mmt = new MinMaxTracker<>();
		for (BaseWeapon userWeapon : list) {
			mmt.add(userWeapon, userWeapon.getRpsType().relationTo(strongest));
		}
		return mmt.getMaxItems();
	}

	private void assignWeapons(Random random) {
		// This copy is reshuffled in place by the default branch, so each shuffle starts from the
		// order the previous group left behind.
		ArrayList<BaseWeapon> pickList = new ArrayList<>(userWeapons);
		// iterate from the last group backward
		for (BattleGroup bg = battleGroups.getTail(); bg != null; bg = bg.getPrev()) {
			// Taken from the last battle of the group, since that opponent is the one the chosen
			// weapon must not be weak to.
			ElementSet nextRpsOverride = bg.getLastBattle().getOpponent().getStartRune();

			if (bg.hasGem()) {
				// A gem takes precedence over a potion when a group has both.
				log.warnIf(bg.hasActivePotion(), "last group uses both gem and full power");

				List<BaseWeapon> gemWeapons = bg.gem.getSpecialWeaponResult().getMergedWeapons();
				log.checkTrue(userWeapons.containsAll(gemWeapons), "userWeapons does not contain all gem swords");

				bg.attack = StringUtil.pickRandomFrom(gemWeapons, random);
			} else if (bg.hasActivePotion() && bg.hasPrev()) {
				// The potion branch sets both this group's attack and the previous group's attack.
				log.checkTrue(bg.isLast(), "TODO test full power mid-quest");

				/** weapons whose beaten element some user weapon is weak to */
				ArrayList<BaseWeapon> cycleWeapons = new ArrayList<>();
				// A weapon a is added once for every weapon c that is weaker than the element a
				// beats. Weapons with more such partners appear more often and are more likely to
				// be picked.
				for (BaseWeapon a : userWeapons) {
					Aspect b = a.getRpsType().getSole().getBeats();
					for (BaseWeapon c : userWeapons) {
						if (c.getRpsType().isWeakerThanElement(b)) {
							cycleWeapons.add(a);
						}
					}
				}

				if (!cycleWeapons.isEmpty()) {
					bg.attack = StringUtil.pickRandomFrom(cycleWeapons, random);
				} else {
					log.error(this, " cannot find S-W/W-S S-W pattern for last two battles");
					bg.attack = StringUtil.pickRandomFrom(userWeapons, random);
				}

				Aspect playerBest = bg.attack.getRpsType().getSole().getBeats();
				// The previous group gets a weapon weaker than the element this group's weapon
				// beats.
				ArrayList<BaseWeapon> normalPreviousWeapons = filterWeapons(userWeapons, ElementSet.of(playerBest));

				if (!normalPreviousWeapons.isEmpty()) {
					bg.getPrev().attack = StringUtil.pickRandomFrom(normalPreviousWeapons, random);
				} else {
					log.error(this, " cannot find weak weapon for prior battle");
					bg.getPrev().attack = StringUtil.pickRandomFrom(userWeapons, random);
				}

				// Steps onto the previous group so that the loop's own step moves past it, leaving
				// its attack as just set.
				bg = bg.getPrev();
			} else if (nextRpsOverride != null) {
				// A fixed opponent start rune takes priority over requiredWeapon. The assert after
				// the pick checks that the chosen weapon is not weak to that rune.
				bg.attack = StringUtil.pickRandomFrom(sortWeapons(userWeapons, nextRpsOverride), random);

				log.assertFalse(bg.attack.getRpsType().isWeakerThan(nextRpsOverride), bg,
						" best sword is weak to explicit opponent");

				log.debug(bg, " opponentRpsOverride ", nextRpsOverride, " causes userWeapon ", bg.attack.getRpsType());
			} else if (requiredWeapon != null) {
				bg.attack = requiredWeapon;
			} else {
				Collections.shuffle(pickList, random);

				// prefer a weapon the group does not use yet
				for (BaseWeapon u : pickList) {
					// Picks the first weapon, in shuffled order, that the group does not already
					// use. If every weapon is used, attack stays null and a random pick follows.
					if (!bg.usesAttack(u)) {
						bg.attack = u;
						break;
					}
				}

				if (bg.attack == null) {
					bg.attack = StringUtil.pickRandomFrom(pickList, random);
				}
			}
		}
	}

	private void assignOpponents(Random random) {
		AttackPicker nerfPicker = new AttackPicker(userWeapons);

		for (Iterator<BattleGroup> it = battleGroups.iterator(); it.hasNext();) {
			BattleGroup bg = it.next();
			for (Battle b : bg.battles) {
				// Every battle points back to its group. The speed potion pass below writes the
				// group's potion through this link.
				b.previousUserWeapon = bg;
			}

			// every other battle from an offset of 1 or 2 is neutral, the rest weak
			if (bg.size() > 2) {
				// Marks every other battle Neutral. A size of 5 gives offset 1 and (5-1)/2 = 2
				// passes, so battles 1 and 3 are Neutral. A size of 4 draws a random offset, so
				// only battle 1 or only battle 2 becomes Neutral. Even sizes are the only ones
				// that consume a random boolean.
				boolean oddSize = (bg.size() & 1) != 0;
				boolean oddOffset = oddSize || random.nextBoolean();
				int strongIdx = oddOffset ? 1 : 2;
				for (int i = (bg.size() - 1) / 2; i > 0; i--) {
					bg.battles.get(strongIdx).advantage = Advantage.Neutral;
					strongIdx += 2;
				}
			} else if (bg.size() == 2) {
				// Two battles: the first is Neutral, and the second becomes Weak below.
				bg.getFirstBattle().advantage = Advantage.Neutral;
			}

			for (Battle b : bg.battles) {
				// Only unset advantages become Weak, so a value already present on a battle is
				// kept.
				if (b.advantage == null) {
					b.advantage = Advantage.Weak;
				}
			}

			Battle firstBattle = bg.getFirstBattle();
			Battle lastBattle = bg.getLastBattle();
			firstBattle.dropFlag = true;

			// The picker is rebuilt only when the attack weapon changes between consecutive
			// groups. Groups with the same weapon share its counts.
			if (nerfPicker.target != bg.attack) {
				nerfPicker.resetFor(bg.attack, userWeapons);
			}

			/** set opponent runes of all battles in the group */
			for (Battle b : bg.battles) {
				Opponent o = b.getOpponent();

				// Each branch that sets a rune directly also counts it in the picker, so later
				// Neutral picks take it into account. The Neutral branch does not count its own
				// pick.
				if (o.getStartRune() != null) {
					log.debug(b, " override opponent RPS to ", o.getStartRune());
					o.rune = o.getStartRune();
					nerfPicker.incrementMatching(o.rune);
				} else if (bg.hasGem() && b == lastBattle) {
					b.secondaryItem = bg.gem;
					b.userWeapon = bg.gem.getSpecialWeaponResult();
					b.addGemWeapon(b.userWeapon);

					o.rune = b.userWeapon.getRpsType().toStrongerAll();
					nerfPicker.incrementMatching(o.rune);
				} else {
					switch (b.advantage) {
					case Weak:
						o.rune = bg.attack.getRpsType().toStronger();
						nerfPicker.incrementMatching(o.rune);
						break;

					case Neutral:
						// With more than one user weapon, the Neutral opponent is made weaker than
						// a weapon the picker chooses, and the assert checks that the group's
						// weapon is not weak to that rune.
						if (userWeapons.size() > 1) {
							BaseWeapon nextWeaponToNerf = nerfPicker.pick(o.armored, random);
							log.assertNotNull(nextWeaponToNerf,
									"nextWeaponToNerf is null. Does battle have 1 expected weapon without RPS override? ",
									b);

							o.rune = nextWeaponToNerf.getRpsType().toWeaker();
							log.assertFalse(bg.attack.getRpsType().isWeakerThan(o.rune),
									"userWeapon weak to opponent strong to nerfed weapon ", nextWeaponToNerf);
							break;
						}

						// With one user weapon or none, the rune is a random set taken from the
						// weapon type's superior elements.
						o.rune = bg.attack.getRpsType().getSuperior().pickRandomSet(random);

						break;

					default:
						// Any advantage other than Weak or Neutral ends up here.
						log.fail("planOpponentStrength ", b.advantage);
						break;
					}
				}

				// Every rune is frozen and every level set to -1, whichever branch produced it.
				o.rune.freeze();
				o.level = -1;
			}

			/** special adjustment */
			if (bg.anySpectral()) {
				// In a spectral group with an active potion, the first battle must be special and
				// receives the group's full power potion.
				if (bg.hasActivePotion()) {
					log.assertTrue(firstBattle.isOpponentSpecial(),
							"First battle of spectral full power group is not spectral? ", bg);

					firstBattle.specialItem = bg.potion;
				} else if (bg.size() >= 2 && !firstBattle.isOpponentSpecial()
						&& firstBattle.getNextBattle().isOpponentSpecial()) {

					// Without a potion, a group whose second battle is special and first is not
					// flags its first battle to fight.
					firstBattle.fightFlag = true;
				}
			}
		}

		// speed potions go to the start of speed opponent runs, from the last battle backward
		Battle b = quest.getLastBattle();
		// Walking back from the last battle, each speed battle that starts a run gets the next
		// speed potion. If the following battle is also speed, it gets the same potion, and so
		// does the group through previousUserWeapon. Once the potions run out, any further speed
		// opponent reached going back makes the plan fail.
		int nextSpectralPotion = 0;
		while (b != null) {
			if (nextSpectralPotion < spectralPotions.size()) {
				if (b.getOpponent().speed && (b.isFirst() || !b.getPreviousBattle().getOpponent().speed)) {
					log.assertNull(b.specialItem, b, " already has potion ", b.specialItem);
					b.specialItem = spectralPotions.get(nextSpectralPotion++);
					Battle next = b.getNextBattle();

					if (next != null && next.getOpponent().speed) {
						log.assertNull(next.specialItem, next, " already has potion ", next.specialItem);
						next.specialItem = b.specialItem;
					}

					log.assertNull(b.previousUserWeapon.potion, b.previousUserWeapon, " cannot assign speed potion, already has ",
							b.previousUserWeapon.potion);
					b.previousUserWeapon.potion = b.specialItem;
				}
			} else if (b.getOpponent().speed) {
				log.fail(b, " has speed opponent but not speed potion available");
			}

			b = b.getPreviousBattle();
		}
	}

	private int randomGroupSize(Random random) {
		// Draws one boolean, giving a size of 2 or 3 with equal odds.
		return random.nextBoolean() ? 2 : 3;
	}

	private ArrayList<ElementSet> userRpsList(List<BaseWeapon> weapons) {
		// A null list gives null, not an empty list.
		ArrayList<ElementSet> result = null;
		if (weapons != null) {
			result = new ArrayList<>(weapons.size());
			for (BaseWeapon w : weapons) {
				result.add(w.getRpsType());
			}
		}

		return result;
	}

	public String toString() {
		String result = quest.map.getNameKey() + " " + quest.map.getOrder() + "." + quest.order;
		if (this.requiredWeapon != null) {
			result += " required " + requiredWeapon;
		}
		return result + ", userWeapons " + userRpsList(this.userWeapons);
	}
}
