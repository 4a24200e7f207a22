package unnamed;

/**
 * Severity levels of a log event or error report.
 */
public enum LogLevel
{
	WARN,
	ERROR,
	FEEDBACK,
	DBG_ERR,
	FAKE_ERROR,
	DEVICE,
	SERROR,
	CWARN,
	CERROR
	;

	/**
	 * Names match ignoring case; null or unknown names throw StateException.
	 */
	public static LogLevel parse(String s) {
		for (LogLevel e : LogLevel.values()) {
			if (e.name().equalsIgnoreCase(s)) {
				return e;
			}
		}

		throw new StateException("Severity.parse bad value " + s);
	}
}
