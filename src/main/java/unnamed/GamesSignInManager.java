/*
 * Manages the Play Games connection for one host activity at a time through a single shared
 * instance. getOrCreate supplies the instance and initialize builds the GoogleApiClient and stores
 * the listener. onStart connects quietly and startSignIn connects at the user's request;
 * onConnected reports which of the two it was through signInRequested. A failed connection either
 * launches a resolution with request code 9001, which onActivityResult answers, or shows an
 * ErrorDialogFragment. The static resolvingError flag, shared with ErrorDialogFragment, blocks new
 * connects and failure handling while a resolution or error dialog is pending.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.garvinex.swords.SwApplication;

public class GamesSignInManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final Logger log = new Logger(GamesSignInManager.class);

    /**
     * Static so ErrorDialogFragment can clear it on dismiss; it is also cleared by
     * onActivityResult for request 9001.
     */
    static boolean resolvingError = false;

    private static GamesSignInManager instance = null;

    private GoogleApiClient googleApiClient = null;
    /**
     * Set to null by onStop; the methods that show UI or start a resolution check it first and
     * return early when it is null or stopped.
     */
    private HostActivity activity;
    /**
     * True only while the current connect came from startSignIn; onStart resets it, so an
     * automatic connect reports wasRequest false.
     */
    private boolean signInRequested = false;
    private GamesSignInListener listener = null;
    private boolean serviceDisabled = false;

    /**
     * Reusing the instance swaps in the new activity, so a recreated activity replaces the old
     * reference rather than getting a second manager.
     */
    public static synchronized GamesSignInManager getOrCreate(HostActivity activity) {
        if (instance == null) {
            log.d("getOrCreate creating new instance");
            instance = new GamesSignInManager(activity);
        } else {
            log.d("getOrCreate updating activity reference");
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * Returns null until getOrCreate has run once.
     */
    public static GamesSignInManager getInstance()   {
        return instance;
    }

    private GamesSignInManager(HostActivity activity) {
        this.activity = activity;
        // When the device check is true, onStart never connects and isServiceDisabled reports
        // true.
        if (SwApplication.isAmazonDevice()) {
            log.d("No GPS on Amazon");
            serviceDisabled = true;
        }
    }

    public boolean isServiceDisabled() {
        return serviceDisabled;
    }

    /**
     * Must run before onStart, startSignIn or forceSignOut, which use googleApiClient without a
     * null check; listener must be non-null because onConnected and onConnectionSuspended call it
     * directly.
     */
    public void initialize(GamesSignInListener listener) {
        this.listener = listener;
        log.checkNotNull(activity, "onCreate with null activity");
        // create GoogleApiClient
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.addApi(Games.API, Games.GamesOptions.builder().build()).addScope(Games.SCOPE_GAMES);
        builder.addConnectionCallbacks(this).addOnConnectionFailedListener(this);
        this.googleApiClient = builder.build();
    }

    public GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            throw new IllegalStateException("No mGoogleApiClient. Did you call onCreate?");
        }
        return googleApiClient;
    }

    public boolean isGoogleApiConnected() {
        return googleApiClient != null && googleApiClient.isConnected();
    }

    public boolean isConnectingOrConnected() {
        return googleApiClient != null &&
                (googleApiClient.isConnected() || googleApiClient.isConnecting());
    }

    /**
     * Returns before storing theActivity when it is stopped or the service is disabled, so after
     * onStop the activity stays null until a later onStart or getOrCreate sets it.
     */
    public void onStart(HostActivity theActivity) {
        if (theActivity.isStopped()) {
            log.warn("onStart with stopped activity; ignored");
            return;
        }
        if (serviceDisabled) {
            log.d("onStart disabled");
            return;
        }
        log.d("onStart");
        this.activity = theActivity;
        // While a resolution or error dialog is pending, reconnecting is left to onActivityResult.
        if (!resolvingError) {
            signInRequested = false;
            googleApiClient.connect();
        }
    }

    public void onStop() {
        log.d("onStop: disconnecting");
        // The null check lets onStop run even if initialize never did.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        // remove ref to activity here no matter what
        activity = null;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (activity == null || activity.isStopped()) {
            log.d("onActivityResult with stopped activity, ignored");
            return;
        }
        // 9001 is the request code used when resolving connection errors
        if (requestCode == 9001) {
            // Cleared whatever the response, so a cancelled resolution does not block later
            // onStart connects; only RESULT_OK with an idle client reconnects.
            resolvingError = false;
            if (responseCode == Activity.RESULT_OK && !googleApiClient.isConnecting()
                    && !googleApiClient.isConnected()) {
                googleApiClient.connect();
            }
        } else {
            log.error("Incorrect requestCode ", requestCode);
        }
    }

    /**
     * Starts a user-initiated sign-in flow. It is safe to call startSignIn even if
     * the client is already connecting or connected.
     */
    public void startSignIn() {
        // A disabled service is only logged here; the sign-in attempt still goes ahead.
        log.warnIf(isServiceDisabled(), "bUIS with service disabled");
        if (isConnectingOrConnected()) {
            log.d("bUIS already connecting");
            return;
        }
        if (activity == null || activity.isStopped()) {
            log.d("bUIS activity is stopped");
            return;
        }

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        log.d("isGooglePlayServicesAvailable returned " + status);
        // check if Google Play services APK is available and up to date
        if (status == ConnectionResult.SUCCESS) {
            // start the sign-in flow
            log.d("bUIS start connect");
            // Set before connect so that onConnected reports this connection as user-requested.
            signInRequested = true;
            googleApiClient.connect();
        } else {
            // SERVICE_DISABLED gets a log entry and no dialog; both non-success branches tell the
            // listener that sign-in failed.
            if (status == ConnectionResult.SERVICE_DISABLED) {
                log.error("bUIS with SERVICE_DISABLED");
            } else {
                log.d("Google Play services not available. Show error dialog.");
                showErrorDialog(status);
            }
            if (listener != null) {
                listener.onSignInFailed();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (connectionHint != null) {
            log.d("onConnected: connection hint provided. Checking for invite.");
        }
        Games.setGravityForPopups(googleApiClient, 49);
        // The listener receives true only when startSignIn began this connection.
        listener.onSignInComplete(signInRequested);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is reported as a failed sign-in, and no reconnect is attempted here.
        listener.onSignInFailed();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (activity == null || activity.isStopped()) {
            log.d("onConnectionFailed activity is stopped");
            return;
        }
        // Failures that arrive while a resolution or error dialog is pending are dropped.
        if (resolvingError) {
            return;
        }
        if (result.hasResolution()) {
            try {
                // The flag is set before launching, so failures reported in the meantime are
                // ignored; request code 9001 must match the check in onActivityResult.
                resolvingError = true;
                result.startResolutionForResult(activity, 9001);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                googleApiClient.connect();
            }
        } else {
            // With no resolution available, the flag stays set until ErrorDialogFragment.onDismiss
            // clears it.
            showErrorDialog(result.getErrorCode());
            resolvingError = true;
        }
    }

    /**
     * Shows the Play services error dialog for the given error code.
     */
    private void showErrorDialog(int errorCode) {
        // A code that is not user-recoverable is only logged; the dialog is still requested.
        if (!GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            log.warn("showErrorDialog errorCode ", errorCode, " is not user recoverable");
        }
        if (activity == null || activity.isStopped()) {
            log.d("showErrorDialog activity is stopped");
            return;
        }
        ErrorDialogFragment dialog = new ErrorDialogFragment();

        if (dialog != null) {
            // display the error dialog
            Bundle args = new Bundle();
            // This key must match the one ErrorDialogFragment.onCreateDialog reads.
            args.putInt("dialog_error", errorCode);
            dialog.setArguments(args);
            try {
                // show() may throw BadTokenException or IllegalStateException
                dialog.show(activity.getSupportFragmentManager(), "errorDialog");
            } catch (WindowManager.BadTokenException ex) {
                log.error("showErrorDialog got ", ex);
            } catch (IllegalStateException ex) {
                log.error("showErrorDialog got ", ex);
            }
        } else {
            log.error("showErrorDialog null dialog ", errorCode);
        }
    }

    /**
     * Unlike onStop, this does not check for a null client, so initialize must have run;
     * resolvingError and activity are left unchanged.
     */
    public void forceSignOut() {
        log.warn("forceSignOutDueToError");
        googleApiClient.disconnect();
    }

    public String getPlayerId() {
        GoogleApiClient apiClient = getGoogleApiClient();
        // Throws IllegalStateException through getGoogleApiClient before initialize, and returns
        // null while the client is not connected.
        if (!apiClient.isConnected()) {
            return null;
        }
        return Games.e(apiClient);
    }
}
