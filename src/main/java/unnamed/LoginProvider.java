/*
 * Login providers, each with a short code that LoginResult.toString prints.
 */
package unnamed;

public enum LoginProvider {
    NONE("None"),
    GOOGLE("G"),
    AMAZON("A");

    public final String code;

    LoginProvider(String code) {
        this.code = code;
    }
}
