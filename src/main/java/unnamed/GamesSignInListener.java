package unnamed;

/**
 * Lets clients of GamesSignInManager know when sign-in succeeded or failed.
 */
public interface GamesSignInListener {
    /** Called when connected to Play Games; wasRequest tells whether the user started the sign-in. */
    public void onSignInComplete(boolean wasRequest);

    /** Called when sign-in fails or the connection is suspended. */
    public void onSignInFailed();
}
