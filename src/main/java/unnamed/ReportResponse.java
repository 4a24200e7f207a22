/*
 * Turns the first line of a report reply into a kind, keeping the text after "LOG " as the upload
 * address.
 */
package unnamed;

/** Response from er */
class ReportResponse
{
	final ResponseKind kind;
	/** non-null for LOG kind */
	String uploadUrl;
	
	static ReportResponse parse(final String response)
	{
		// Prefixes are matched, so "OKAY" also counts as OK, while null or any other text falls to
		// ERROR.
		if (response != null && response.startsWith("OK"))
		{
			return new ReportResponse(ResponseKind.OK);
		}
		if (response != null && response.startsWith("LOG "))
		{
			ReportResponse rr = new ReportResponse(ResponseKind.LOG);
			rr.uploadUrl = response.substring("LOG ".length()); 
			return rr;
		}
		// fallback
		return new ReportResponse(ResponseKind.ERROR);
	}

	private ReportResponse(ResponseKind k) { kind = k; }
}
