package com.garvinex.common.json;

import java.lang.reflect.Type;

import unnamed.jq;
import unnamed.jr;
import unnamed.js;
import unnamed.jt;
import unnamed.jy;
import unnamed.jz;
import unnamed.ka;

/**
 * Identifies an item by id and level.
 */
public class SwServerItemSpec implements Cloneable {
	public String itemId;
	public int level;
	
	private static final int SERIALIZATION_VERSION = 1;

	@Override public Object clone() { return copy(); }
	
	// ----------------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------------	
	
	public static class Serializer implements ka<SwServerItemSpec> {
		@Override
		public jt a(SwServerItemSpec s, Type typeOfSrc, jz context) {
			// itemId is required; null is rejected before anything is written.
			if (s.itemId == null) throw new IllegalArgumentException("Required field itemId is null " + s);
			
			jq j = new jq();
			// Layout is version, itemId, level. Deserializer reads positions 0 to 2 in this order.
			j.c(new jy(SERIALIZATION_VERSION));
			j.c(new jy(s.itemId));
			j.c(new jy(s.level));
			return j;
		}
	}
	
	public static class Deserializer implements js {
		@Override
		public SwServerItemSpec b(jt json, Type typeOfT, jr context) {

			jq j = json.EU();
			int serializationVersion = j.gW(0).EM();
			// Versions below 1 are rejected; higher versions use the version 1 layout.
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			
			SwServerItemSpec sp = new SwServerItemSpec();
			if (serializationVersion >= 1) {
				sp.itemId = j.gW(1).EJ(); 
				sp.level = j.gW(2).EM();
			}
			return sp;
		}
	}
	
    /**
     * Copies the fields one by one; the copy shares the itemId String.
     */
    public SwServerItemSpec copy() {
        try { return (SwServerItemSpec) super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException("clone?"); }
    }
}
