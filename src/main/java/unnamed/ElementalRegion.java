/*
 * Classifies bone and shape names into body regions by case-insensitive substring match.
 */
package unnamed;

enum ElementalRegion {
	PILLAR,
	WINGSPIKES,
	WINGS,
	TAIL,
	TORSO,
	HEAD,
	RIGHTARM,
	LEFTARM,
	RIGHTLEG,
	LEFTLEG;

	private final String nameKey = StringUtil.toLowerCaseUs(name());

	/**
	 * The first match in declaration order wins, so WINGSPIKES precedes WINGS; an unmatched name
	 * throws.
	 */
	public static ElementalRegion fromBoneName(String boneName) {
		String key = StringUtil.toLowerCaseUs(boneName);
		for (ElementalRegion region : values()) {
			if (key.contains(region.nameKey)) {
				return region;
			}
		}
		throw new FatalException("unknown elemental region " + boneName);
	}
}
