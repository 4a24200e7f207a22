/*
 * Links one armor piece of an Animator to the model binding made for it; boneIndex stays -1 here
 * and is read only by toString.
 */
package unnamed;

public final class ArmorAttachment {
	private WeaponBinding model;
	final Animator monster;
	private int boneIndex;
	public final ArmorPiece armorType;
	ArmorAttachment(Animator monster, ArmorPiece armorType) {
		this.monster = monster;
		this.boneIndex = -1;
		this.armorType = armorType;
	}
	public WeaponBinding getModel() {
		return model;
	}
	public void setModel(WeaponBinding model) {
		this.model = model;
	}
	@Override
	public String toString() {
		return armorType.toString() + " bone " + boneIndex;
	}
}
