// Stand-in for Google Play services' GoogleAuthUtil (not served here): tokens made locally from account and scope.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /**
     * "local." + base64url(account, no padding) + "." + hex hash of the scope: the same account and
     * scope always give the same token, and the local Drive reads the account back from it.
     */
    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return "local." + Base64.getUrlEncoder().withoutPadding().encodeToString(accountName.getBytes(StandardCharsets.UTF_8))
                + "." + Integer.toHexString(scope.hashCode());
    }
}
