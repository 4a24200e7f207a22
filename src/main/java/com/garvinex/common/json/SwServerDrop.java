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
 * A single drop: type code, count, optional item id and level.
 */
public class SwServerDrop implements Cloneable {
	public short type;
	public int count;
	public String itemId;
	public int level;
	
	private static final int SERIALIZATION_VERSION = 1;

	/**
	 * Empty means type code 1 (EMPTY), not 0. Code 0 means unset and Serializer refuses it.
	 */
	public boolean isEmpty() { return type == SwServerDrop.DropType.EMPTY.code; }
	
	@Override public Object clone() { return copy(); }

	public static enum DropType {
		EMPTY(1),
		SILVER(2),
		GOLD(3),
		ITEM(4),
		UPGRADE(5),
		
		;
		
		public final short code;
		private DropType(int code) { this.code = (short) code; }
		
		/**
		 * Returns null for any code not listed, including 0.
		 */
		public static DropType fromCode(short code) {
			for (DropType type : DropType.values()) {
				if (type.code == code) return type;
			}
			return null;
		}
	}

	@Override
	public String toString() {
		return "T" + type + " #" + count + " " + "item " + itemId + " L" + level;  
	}

	
	// ----------------------------------------------------------------------------------------------------
	// JSON 
	// ----------------------------------------------------------------------------------------------------	
	
	public static class Serializer implements ka<SwServerDrop> {
		@Override
		public jt a(SwServerDrop s, Type typeOfSrc, jz context) {
			if (s.type == 0) throw new IllegalArgumentException("Required field type is 0 " + s);
			
			jq j = new jq();
			// Layout is version, type, count, itemId, level. Deserializer reads positions 0 to 4
			// in this order.
			j.c(new jy(SERIALIZATION_VERSION));
			j.c(new jy(s.type));
			j.c(new jy(s.count));
			j.c(context.aS(s.itemId));
			j.c(new jy(s.level));
			return j;
		}
	}
	
	public static class Deserializer implements js {
		@Override
		public SwServerDrop b(jt json, Type typeOfT, jr context) {

			jq j = json.EU();
			int serializationVersion = j.gW(0).EM();
			if (serializationVersion < 1) {
				throw new IllegalArgumentException("Invalid SERIALIZATION_VERSION " + serializationVersion);
			}
			
			SwServerDrop sp = new SwServerDrop();
			if (serializationVersion >= 1) {
				sp.type = j.gW(1).EN();
				sp.count = j.gW(2).EM();
				sp.itemId = context.b(j.gW(3), String.class);
				sp.level = j.gW(4).EM();
			}
			return sp;
		}
	}

    /**
     * Object.clone copies the fields one by one, so the copy shares the same itemId String.
     */
    public SwServerDrop copy() {
        try { return (SwServerDrop) super.clone(); } catch (CloneNotSupportedException e) { throw new RuntimeException("clone?"); }
    }
}
