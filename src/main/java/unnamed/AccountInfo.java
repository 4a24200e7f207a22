/*
 * Reads each claim from the wrapped JSON object again on every call; nothing is cached or checked.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The account claims of a Google ID token: subject (account id), name, email (kept as the
 * login's secret) and whether Google verified that email.
 */
class AccountInfo {
  private final JSONObject claims;

  AccountInfo(JSONObject claims) {
    this.claims = claims;
  }

  String getSubject() {
    // Each string getter returns null when its key is absent.
    return claims.optString("sub", null);
  }

  String getGoogleName() {
    return claims.optString("name", null);
  }

  String getSecret() {
    return claims.optString("email", null);
  }

  boolean isDev() {
    // False when the claim is absent.
    return claims.optBoolean("email_verified", false);
  }
}
