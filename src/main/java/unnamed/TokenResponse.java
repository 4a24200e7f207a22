/*
 * Parses a token string by splitting it on dots, base64url-decoding the second part and reading
 * that part as a JSON object into AccountInfo; the result is kept and never changes.
 */
package unnamed;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google ID token (header.payload.signature, each part base64url): its payload's claims.
 */
class TokenResponse {
  private final AccountInfo accountInfo;

  private TokenResponse(AccountInfo accountInfo) {
    this.accountInfo = accountInfo;
  }

  /**
   * @throws IllegalArgumentException when the token has no readable JSON payload
   */
  static TokenResponse parse(RequestContext ctx, String token) {
    // split takes a regex, so the dot is escaped; a token with no dot gives one part and is
    // rejected below.
    String[] parts = token.split("\\.");
    if (parts.length < 2) {
      throw new IllegalArgumentException("not an ID token");
    }
    try {
      // URL_SAFE decodes the '-' and '_' alphabet. Android's Base64.decode throws
      // IllegalArgumentException on bad input, and that exception passes through uncaught, so
      // callers see the same type.
      String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8");
      return new TokenResponse(new AccountInfo(new JSONObject(payload)));
    } catch (JSONException | java.io.UnsupportedEncodingException e) {
      throw new IllegalArgumentException("bad ID token payload", e);
    }
  }

  AccountInfo getAccountInfo() {
    return accountInfo;
  }
}
