/*
 * Holds one user's account profile, with identity taken from accountId alone. equals and hashCode
 * compare only that field, so two copies that differ in any other field still count as equal.
 * getDisplayName picks either the screen name or a name built from the id's last characters.
 */
package com.garvinex.common.json;

import java.util.regex.Pattern;

import unnamed.Logger;
import unnamed.StringUtil;
import unnamed.AccountIds;

public class SwServerUser implements Cloneable {
	private static final Logger log = new Logger(SwServerUser.class);

	/**
	 * Sole key for equals and hashCode; buildFallbackName also needs it non-null and at least five
	 * characters long.
	 */
	private String accountId;
	private String email;
	private String screenName;
	private Long publicId;
	private Long tCreate;
	private Boolean emailVerified;
	private String googleId;
	private String gAccountName;
	private String gcmId;
	private String authIssuer;
	private String locale;
	private Integer nComplaints;
	private Boolean badWords;
	private Integer nInvitees;
	private Boolean optInEmail;

	private static final Pattern PARSE_FORMATTED_ID = Pattern.compile("\\s*([0-9]+)-([0-9]{4})\\s*");

	private Long tBadWordCheck;
	
	
	public String getAccountId() {
		return accountId;
	}
	public Long getPublicId() {
		return publicId;
	}
	public String getGAccountName() {
		return gAccountName;
	}
	public String getEmail() {
		return email;
	}
	/** May be null. */ 
	public String getScreenName() {
		return screenName;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}
	public void setGAccountName(String gAccountName) {
		this.gAccountName = gAccountName;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEmailVerified(Boolean emailVerified) {
		this.emailVerified = emailVerified;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * True only when accountId passes the AccountIds check and publicId is present and nonzero.
	 */
	public boolean isIdentified() {
		return AccountIds.isAccountId(accountId) && publicId != null && publicId != 0;
	}

	/** Returns a name suitable for user-facing display, never null. */
	public String getDisplayName() {
		// Falls back when badWords is TRUE or the screen name is empty; a null badWords counts as
		// false.
		return (Boolean.TRUE.equals(badWords) || StringUtil.isEmptyString(screenName)) ?  buildFallbackName(): screenName;
	}

	private String buildFallbackName() {
		// Use the last five characters of the account id
		int idLen = accountId.length();
		// Example: accountId "acct0012345" has length 11, so substring(6, 11) gives "12345" and
		// the result is "User...12345".
		return "User..." + accountId.substring(idLen - 5, idLen);
	}

	public SwServerUser shallowCopy() {
		try {
			// Copies every field reference; the catch cannot fire because the class implements
			// Cloneable.
			return (SwServerUser) super.clone();
		} catch(CloneNotSupportedException cns) {
			throw new RuntimeException("no clone?"); 
		}
	}
			
	@Override
	public Object clone() {
		return this.shallowCopy();
	}

	@Override
	public String toString() {
		return StringUtil.format("{ aid %s email %s v %s pId %s tC %d"
				+ " gId %s gcm %s"
				+ " auth %s sName %s bW %s"
				+ " nInv %d"
				+ " optInEmail %s"
				+ " %s }",
				accountId, email, emailVerified, publicId, tCreate,
				googleId, (StringUtil.isEmptyString(gcmId)? "N" : "Y"),
				authIssuer, screenName, (Boolean.TRUE.equals(badWords) ? "Y" : "N"),
				nInvitees,
				optInEmail,
				locale);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		log.warnIfNull(accountId, "hashCode() with null accountId");
		// A null accountId contributes 0, so every such user hashes to 31, and equals likewise
		// treats two null ids as equal.
		result = prime * result + ((accountId == null) ? 0 : accountId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		log.warnIfNull(accountId, "equals() with this.accountId null");
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SwServerUser other = (SwServerUser) obj;
		log.warnIfNull(other.accountId, "equals() with other.accountId null");
		if (accountId == null) {
			if (other.accountId != null) {
				return false;
			}
		} else if (!accountId.equals(other.accountId)) {
			return false;
		}
		return true;
	}
}
