/*
 * Keeps Opponents in insertion order with no two matching by Opponent.matches, and offers version
 * queries and random picks. add drops any opponent that matches one already present. After
 * makeUnmodifiable, adding a new opponent or removeType throws, while copies and clones get a
 * fresh modifiable list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/** a set of Opponents without duplicates */
public final class OpponentSet implements Cloneable, Iterable<Opponent> {

	private static Logger log = new Logger(OpponentSet.class);

	@Override
	public Object clone() {
		return copy();
	}

	private List<Opponent> monsters;

	public OpponentSet() {
		monsters = new ArrayList<>();
	}

	public OpponentSet(OpponentSet copy) {
		monsters = new ArrayList<>(copy.monsters);
	}

	public void add(Opponent m) {
		if ( ! contains(m)) monsters.add(m);
	}

	public void addAll(OpponentSet monsters) {
		for (Opponent m : monsters)
			add(m);
	}

	/**
	 * Linear scan using Opponent.matches, not equals.
	 */
	public boolean contains(Opponent m) {
		for (Opponent exists : monsters) {
			if (exists.matches(m))
				return true;
		}
		return false;
	}

	public int size() {
		return monsters.size();
	}

	/**
	 * Returns -1 for an empty set.
	 */
	public int maxVersion() {
		int out = -1;
		for (Opponent m : monsters) {
			out = (m.version > out) ? m.version : out;
		}
		return out;
	}

	public ArrayList<Opponent> monstersOfVersion(int v) {
		ArrayList<Opponent> maximized = new ArrayList<>();
		for (Opponent m : monsters) {
			if (m.version == v) {
				maximized.add(m);
			}
		}
		return maximized;
	}

	public Opponent pickRandom(Random random) {
		return StringUtil.pickRandomFrom(monsters, random);
	}

	/**
	 * For versions 1, 3 and 3 it picks one of the two version-3 entries; on an empty set the list
	 * is empty and the assertion logs.
	 */
	public Opponent pickRandomMaxVersion(Random random) {
		ArrayList<Opponent> maximizedVersions = monstersOfVersion(maxVersion());
		log.assertTrue(maximizedVersions.size() >= 1, "pickRandomlyMaxVersion() empty list");
		return StringUtil.pickRandomFrom(maximizedVersions, random);
	}

	/**
	 * Collects first and removes afterwards so the list is not changed while iterated; removeAll
	 * goes by equals.
	 */
	public void removeType(UnitType type) {
		ArrayList<Opponent> toRemove = new ArrayList<>(monsters.size());
		for (Opponent m : monsters) {
			if (m.type == type)
				toRemove.add(m);
		}
		monsters.removeAll(toRemove);
	}

	public void makeUnmodifiable() {
		monsters = Collections.unmodifiableList(monsters);
	}

	@Override
	public Iterator<Opponent> iterator() {
		return monsters.iterator();
	}
	
	public OpponentSet copy() {
		return new OpponentSet(this);
	}

	@Override
	public String toString() {
		return size() + ":" + monsters.toString();
	}

}
