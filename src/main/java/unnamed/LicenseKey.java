package unnamed;

/**
 * Known keys, identified by hash, each with a flag telling whether
 * it is trusted.
 */
public enum LicenseKey
{
	P1old(-3910716012617449715L, true),
	P1(1612548609151025307L, true),
	P2old(2332051743653531469L, true),
	P2(3156634407887748497L, true),
	P3(-1839429265842849194L, true),
	P4(5742136227211068782L, false),
	P5(3911064389259886303L, false),
	P6(-6554792842069546120L, true),
	P7(-4143644940290044423L, true),
	P8(-3242696303764994947L, true),
	P9(3360697145959563936L, true),
	P10(5066094073402432350L, true),
	P11(-5140496809082737608L, true),
	P12(-6866135305058436883L, true),
	P13(5130986372028040535L, true),
	P14(3612952134678418691L, true),
	P15(1314647333870118750L, true),
	P16(8954583027781343819L, true),
	;

	private final long hash;
	/**
	 * Read by ErrorReport.isKnownKey; keys found but flagged false, such as P4 and P5, do not
	 * count as known.
	 */
	final boolean trusted;

	LicenseKey(long hash, boolean trustedSender)
	{
		this.hash = hash;
		this.trusted = trustedSender;
	}

	/**
	 * Finds the key whose hash matches that of the given key string, or null
	 * if not known.
	 */
	static LicenseKey findByHash(String licenseKey)
	{
		// A null key returns null without hashing.
		if (licenseKey != null)
		{
			long keyHash = hashOf(licenseKey);
			// Linear scan; the first matching hash wins.
			for (LicenseKey key : values())
			{
				if (key.hash == keyHash)
				{
					return key;
				}
			}
		}

		return null;
	}

	/**
	 * Gets the salted hash of a key.
	 */
	private static long hashOf(String licenseKey)
	{
		// Changing the appended text or the hash function changes every hash, and no entry in the
		// table would match.
		return Checksum.hashStringToLong(licenseKey + "HASH_SALT_PLACEHOLDER");
	}
}
