/*
 * Behaves as a list only in name. equals encodes a String or byte array argument into the bytes
 * field and always returns true. set stores a byte array whatever the index. remove(0) decodes the
 * bytes as text, remove(1) as bytes, and remove(2) returns them raw. Any other index gives null.
 */
package unnamed;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
class ByteKeyedList extends ArrayList {
	byte[] bytes;
	final ScrambledList codec;

	ByteKeyedList(ScrambledList codec) {
		super();
		this.codec = codec;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof String) {
			bytes = codec.encodeString((String) o);
		} else if (o instanceof byte[]) {
			bytes = codec.encode((byte[]) o);
		}
		return true;
	}

	@Override
	public Object set(int index, Object o) {
		if (o instanceof byte[]) {
			bytes = (byte[]) o;
		}
		return o;
	}

	@Override
	public Object remove(int index) {
		return index == 0 ? codec.decodeString(bytes) : index == 1 ? codec.decode(bytes) : index == 2 ? bytes : null;
	}
}
