package com.garvinex.common.json;

import unnamed.OpponentType;

public class SwServerOpponent implements Cloneable {
	
	private static final int SERIALIZATION_VERSION = 1;
	
	public int type;
	public int version;
	
	public boolean speed;
	public boolean spectral;
	public boolean goliath;
	public boolean boss;
	
	public int maxNBlocks;
	public int rps;
	
	public boolean leftHanded;
	public boolean mirrored;
	public long armor;
	public int level;
	
	public SwServerItemSpec weaponSpec1;
	public SwServerItemSpec weaponSpec2;

	// hp stuff
	public int startHp;
	public int maxHp;
	
	@Override
	public Object clone() {
		return deepCopy();
	}
	
	public boolean isNotGargoyleOrElemental() {
		return this.type != OpponentType.Gargoyle.code && this.type != OpponentType.Elemental.code;
	}
	
	public boolean isGargoyle() {
		return this.type == OpponentType.Gargoyle.code;
	}	
	
    /**
     * Versions 4, 6 and 7 carry two weapons unless the type is Gargoyle or Elemental; SkeletonKing
     * always does.
     */
    public boolean hasTwoWeapons() { 
        return (this.isNotGargoyleOrElemental() &&
                ((this.version == 4) || (this.version == 6) || (this.version == 7))) || 
                (this.type == OpponentType.SkeletonKing.code);
    }
    
    public boolean hasOffhandWeapon() { 
        boolean version7 = this.isNotGargoyleOrElemental() &&
                ((this.version == 2) || (this.version == 5) || (this.version == 7));
        
        // SkeletonKing is excluded even though it qualifies for two weapons.
        return version7 && !(this.type == OpponentType.SkeletonKing.code);
    }
	
	/**
	 * super.clone() copies fields shallowly; the two weapon specs are copied again so the copy
	 * shares neither with the original.
	 */
	public SwServerOpponent deepCopy() {
		try {
			SwServerOpponent res = (SwServerOpponent) super.clone();
			if (this.weaponSpec1 != null) {
				res.weaponSpec1 = this.weaponSpec1.copy();
			}
			if (this.weaponSpec2 != null) {
				res.weaponSpec2 =this.weaponSpec2.copy();
			}
			return res;
		} catch (CloneNotSupportedException e) {
			// Not reached while the class implements Cloneable.
			throw new RuntimeException("clone?");
		}
	}
	
	@Override
	public String toString() {
		String s = type + " V" + version;
		if (level > 0) s += " L" + level;
		if (hasTwoWeapons()) s += " 2W";
		if (speed) s += " speed";
		if (spectral) s += " ghost";
		if (goliath) s += " goliath";
		if (boss) s += " boss";
		return s;
	}
		
}
