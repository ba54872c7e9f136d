// Stand-in for Google Play services' GoogleSignInAccount (not served here): called members only.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    private final String email;
    private final String id;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String id, String displayName, Uri photoUrl) {
        this.email = email;
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
