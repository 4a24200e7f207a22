package unnamed;

public class ErrorReport
{
	private static final Logger log = new Logger(ErrorReport.class);
	private static final String[] glErrorMessages = {
			"Too many GL errors",
			"GL out-of-memory",
			"Make sure the SurfaceView or associated SurfaceHolder has a valid Surface"
	};

	/**
	 * Name of the reporting app
	 */
	protected String appName;
	protected String buildId;
	@SuppressWarnings("unused")
	protected int processId;

	protected boolean fatal;
	protected boolean reportSent = false;
	/**
	 * -1 means no id yet; isValid and getId test it.
	 */
	private long id = -1;
	private String idWithSignature;

	/**
	 * Presentation app version number
	 */
	protected String versionName;
	protected int versionCode = -1;

	protected String androidVersion;
	protected String majorVersion;
	protected String minorVersion;
	protected String buildNumber;
	protected String patchLevel;
	protected String className;
	protected LogLevel severity;

	protected boolean crashed = false;
	/** The report is sent without the log upload. */
	protected boolean skipLog;

	protected String osName;
	protected String deviceModel;

	/**
	 * Messages that indicate a memory error.
	 */
	private static final String[] memoryErrorMessages = { "Impossibly low memory", "OutOfMemory" };

	public static LicenseKey findKey(String buildId)
	{
		return LicenseKey.findByHash(buildId);
	}

	public static boolean isKnownKey(String buildId)
	{
		LicenseKey key = findKey(buildId);
		// Only keys found and flagged trusted count; a null or unknown buildId gives false.
		return key != null  &&  key.trusted;
	}

	/**
	 * @param id
	 * @return a 24-bit checksum for all 40 bits of the id
	 */
	private static int idChecksum(long id)
	{
		// The id must fit in 40 bits, below 2^40.
		log.assertFalse((id & ~0xff_ffff_ffffL) != 0, "id out of range");

		// Keeps the low 24 bits of the hash.
		return Checksum.hashLongToInt(id) & 0xff_ffff;
	}

	protected ErrorReport()
	{
	}

	/**
	 * Returns the severity of the error.
	 */
	public LogLevel getSeverity()
	{
		return severity;
	}

	protected void generateRandomId()
	{
		// An id may be set only once per report.
		log.assertTrue(id == -1, "createRandomId already set");
		// 40 id bits plus 24 checksum bits fill 64: id 1 with checksum 0xabcdef gives 0x1abcdef.
		id = SecureRandomSource.nextLong() & 0xff_ffff_ffffL;
		// the id goes above a 24-bit checksum
		idWithSignature = StringUtil.formatHex16(id << 24 | idChecksum(id));
	}

	/**
	 * Returns the identity of the error report with checksum
	 */
	public String getSignedId()
	{
		log.assertNotNull(idWithSignature, "getIdWithSignature idWithSignature not set");
		return idWithSignature;
	}

	public long getId()
	{
		log.assertTrue(id != -1, "getId not set");
		log.assertTrue(id != 0, "getId 0 is not probably not legit");
		return id;
	}

	public String getIdHex()
	{
		log.assertTrue(true, "getIdHex expected different id size");
		// 40 bits are 10 hex digits: id 255 gives 00000000ff.
		return StringUtil.format("%010x", getId());
	}

	public void setSeverity(String severityValue)
	{
		// Case is ignored; an unknown or null value throws StateException.
		severity = LogLevel.parse(severityValue);
	}

	/**
	 * Tells if the error report is valid.
	 */
	public boolean isValid()
	{
		// minorVersion, patchLevel and buildId are not needed for validity.
		return id != -1
				&& severity != null
				&& versionCode != -1
				&& isNonEmpty(versionName)
				&& isNonEmpty(osName)
				&& isNonEmpty(androidVersion)
				&& isNonEmpty(majorVersion)
				&& isNonEmpty(appName);
	}

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	protected static boolean isNonEmpty(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * Gets a one-line string representation of the error report.
	 * @return a readable representation of the object
	 */
	@Override
	public String toString()
	{
		return
			"ErrorReport " +
			(isValid()? "" : "INVALID ") +
			StringUtil.format("id %010x ", id) +
			severity + " " +
			appName + ": " +
			"V" + versionCode + " " +
			versionName + "; " +
			"OS " + osName + " " + androidVersion + " " +
			majorVersion + "." + minorVersion + "." + patchLevel;
	}
}
