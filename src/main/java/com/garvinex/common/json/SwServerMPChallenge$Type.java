package com.garvinex.common.json;

public enum SwServerMPChallenge$Type {
	RAID(1),
	FRENZY(2);
	
	public final short code;
	private SwServerMPChallenge$Type(int code) {
		this.code = (short) code;
	}
	
	/**
	 * Returns null for an unknown code instead of throwing.
	 */
	public static SwServerMPChallenge$Type fromCode(short code) {
		for( SwServerMPChallenge$Type t : values() ) {
			if (t.code == code) return t;
		}
		return null;
	}
}
