package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Account ID generation
 */
public class AccountIds {
	private static final Logger log = new Logger(AccountIds.class);
	
	/**
	 * Group 1 is the version digits and group 2 is the single t/f flag; matches() requires the
	 * whole id, e.g. "sv12fxt".
	 */
	public static final Pattern svFxPattern = Pattern.compile("sv(\\d+)fx([tf]{1})");
	
    private static final Pattern emailPattern = Pattern.compile("\\S+@\\S+\\.\\S+"); // basic format compliance
    /**
     * Anchored, so it accepts only strings made wholly of these characters; an empty string also
     * matches.
     */
    private static final Pattern numericPattern = Pattern.compile("^[\\d\\-_,()+\\./\\\\*#\\s]*$"); // digits, spaces, and separators

    /** 32 lowercase hex digits. */
    private static final Pattern hex32Pattern = Pattern.compile("[0-9a-f]{32}");

    public static final Pattern separatorPattern = Pattern.compile("[_ \\-!?.]+"); // nonalphanumeric spacer symbols
    public static final Pattern cjkPattern = Pattern.compile("[\\u2F00-\\u9FFF]+"); // any number of CJK chars

    public static final Sanitizer sanitizer = new NameSanitizer();

    /**
     * Get version number from account ID.
     * Eg. "sv12fxt" return 12
     */
    public static int getVersion(final String accountId) {
    	if (accountId != null) {
	    	final Matcher m = svFxPattern.matcher(accountId);
	    	if (m.matches()) {
	    		final String vstr = m.group(1);
	    		// A very long digit run exceeds int and throws NumberFormatException.
	    		return Integer.parseInt(vstr);
	    	}
    	}
    	
    	// Null or non-matching ids give version 0.
    	return 0;
    }
    
    /**
     * Return true if the id carries the "t" flag
     * eg sv11fxt 
     */
    public static boolean isTest(final String accountId) {
    	if (accountId != null) {
	    	final Matcher m = svFxPattern.matcher(accountId);
	    	if (m.matches()) {
	    		final String tstr = m.group(2);
	    		return "t".equals(tstr);
	    	}
    	}
    	
    	return false;
    }
    
    /** Create an account ID from user's login email */
    public static String createAccountId(final String email) {
        if ("<su_fake>".equals(email)) throw new IllegalArgumentException("can not create accountId for su");
        final String accountId = "G:" + email;
        // The "G:" prefix counts toward the 12, so the email itself must be at least 10
        // characters.
        if (accountId.length() < 12)
            throw new IllegalArgumentException("id too short " + email);
        return accountId;
    }

    public static boolean isAccountId(final String name) {
        // Accepts "A:" ids as well, although createAccountId only ever produces "G:".
        return name != null && name.length() >= 12 &&
            (name.startsWith("G:") || name.startsWith("A:"));
    }
}
