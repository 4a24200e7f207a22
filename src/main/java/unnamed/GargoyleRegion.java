/*
 * Maps bone or shape names to gargoyle body regions by lower-cased substring.
 */
package unnamed;

enum GargoyleRegion {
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
	public static GargoyleRegion fromBoneName(String boneName) {
		String key = StringUtil.toLowerCaseUs(boneName);
		for (GargoyleRegion region : values()) {
			if (key.contains(region.nameKey)) {
				return region;
			}
		}
		throw new FatalException("unknown gargoyle region " + boneName);
	}
}
