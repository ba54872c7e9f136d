// Stand-in for Google Play services' GoogleSignInApi (not served here): the account comes from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInApi {

    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the result intent that carry the chosen account: email (required), id, name, photo url. */
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";
    public static final String EXTRA_PHOTO_URL = "googleSignInAccount.photoUrl";

    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The client and its sign-in options are ignored here, while the real intent is built from the
     * client's options.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Done at once with the last signed-in account; without one it fails later through the callback. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        SharedPreferences p = prefs();
        String email = p.getString(EXTRA_EMAIL, null);
        if (email == null) {
            return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)), false);
        }
        String photo = p.getString(EXTRA_PHOTO_URL, null);
        GoogleSignInAccount account = new GoogleSignInAccount(email, p.getString(EXTRA_ID, null),
                p.getString(EXTRA_DISPLAY_NAME, null), photo == null ? null : Uri.parse(photo));
        return new OptionalPendingResult<>(new GoogleSignInResult(account, new Status(0)), true);
    }

    /** Success with the intent's account (remembered for silent sign-in), else a cancelled failure. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (id == null) {
            id = Long.toString(UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        }
        String name = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        prefs().edit().putString(EXTRA_EMAIL, email).putString(EXTRA_ID, id).putString(EXTRA_DISPLAY_NAME, name)
                .putString(EXTRA_PHOTO_URL, photo).apply();
        return new GoogleSignInResult(new GoogleSignInAccount(email, id, name, photo == null ? null : Uri.parse(photo)),
                new Status(0));
    }

    // Play services keeps the signed-in account in its own store; here a preferences file of the app.
    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences("gms_sign_in", Context.MODE_PRIVATE);
    }
}
