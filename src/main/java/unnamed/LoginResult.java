/*
 * Holds one login's provider, ids, email, token, secret, verification flag and label in final
 * fields that only the private constructor sets. empty() builds the no-login value and of() builds
 * a Google result.
 */
package unnamed;

import java.io.Serializable;

/**
 * Meant to be a serializable way to stash various login credentials. Immutable.
 */
public class LoginResult implements Serializable
{
    /**
     * Static, so it is not part of the serialized state.
     */
    private static final Logger log = new Logger(LoginResult.class);
    private static final String nullString = (String)null;

    private final LoginProvider provider;
    private final String userId;
    private final String displayName;
    private final String email;
    private final String token;
    private final String secret;

    /**
     * Builds provider NONE with every string null and verified false, so hasUserId is false and
     * toString gives "None: null".
     */
    public static LoginResult empty() {
        return new LoginResult(LoginProvider.NONE, nullString, nullString, nullString, nullString, nullString, false, nullString);
    }

    /**
     * The provider is always GOOGLE; every argument is stored as given, nulls included.
     */
    public static LoginResult of(String userId, String displayName, String email, String token, String secret, boolean verified, String label)
    {
        return new LoginResult(LoginProvider.GOOGLE, userId, displayName, email, token, secret, verified, label);
    }

    private LoginResult(LoginProvider provider, String userId, String displayName, String email, String token, String secret, boolean verified, String label)
    {
        this.provider = provider;
        this.userId = userId;
        this.displayName = displayName;
        this.email = email;
        this.token = token;
        this.secret = secret;
        this.verified = verified;
        this.label = label;
    }

    public LoginProvider getProvider()
    {
        return provider;
    }

    public String getUserId()
    {
        return userId;
    }

    /**
     * Checks only for null, so an empty string counts as a user id.
     */
    public final boolean hasUserId()
    {
        return getUserId() != null;
    }

    public String getLabel()
    {
        return label;
    }

    public String getSecret()
    {
        return secret;
    }

    public boolean isVerified()
    {
        return verified;
    }

    public String getEmail()
    {
        return email;
    }

    @Override
    public String toString() {
        // Prints the provider code and the label, e.g. "G: work"; a null provider would print
        // "null".
        return (provider != null ? provider.code : provider) + ": " + label;
    }

    /**
     * These are final and set in the constructor like the fields above, even though they are
     * declared last.
     */
    private final boolean verified;
    private final String label;



}
