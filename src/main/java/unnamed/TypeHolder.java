/*
 * Immutable holder for a single type byte that is set once at construction.
 */
package unnamed;

public class TypeHolder {

	private byte type;
	
	public byte getType() {
		return this.type;
	}
	
	public TypeHolder(byte type) {
		this.type = type;
	}
}
