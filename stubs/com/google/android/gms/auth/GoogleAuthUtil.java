// Stand-in for Google Play Services' GoogleAuthUtil: issues an ID token (header.payload.signature,
// each part base64url) for a Google account on the device, its claims made from the account's
// name: sub (digits of a hash of the name, the same for the same name), email (the name, verified)
// and name (the part before '@'). Nobody signs it: the third part is a hash of the first two. Where
// the services are missing (GooglePlayServicesUtil) every request fails as the service would.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleAuthUtil {
    /**
     * The scope is ignored, so every scope gets the same ID token, and the main-thread check of
     * the real getToken is missing here.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesAvailabilityException(status, "Google Play services are not available");
        }
        boolean onDevice = false;
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            onDevice |= account.name.equals(accountName);
        }
        if (!onDevice) {
            throw new GoogleAuthException("BadUsername");
        }
        try {
            JSONObject claims = new JSONObject()
                    .put("sub", new BigInteger(1, sha256(accountName)).toString().substring(0, 21))
                    .put("email", accountName)
                    .put("email_verified", true)
                    .put("name", accountName.split("@")[0]);
            String signed = base64(new JSONObject().put("alg", "none").toString().getBytes(StandardCharsets.UTF_8))
                    + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
            return signed + "." + base64(sha256(signed));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Each token is made anew from the account's name, so no cached one is left to clear. */
    public static void invalidateToken(Context context, String token) {
    }
}
