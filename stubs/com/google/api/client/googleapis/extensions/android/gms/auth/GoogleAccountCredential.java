// Stand-in for google-api-client-android's GoogleAccountCredential (needs Play services): a plain request initializer with a local token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private final Context context;
    private final String scope;
    private String accountName;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2:" + String.join(" ", scopes));
    }

    /** Local tokens do not fail for a while, so there is nothing to back off from. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String name) {
        accountName = name;
        return this;
    }

    /**
     * Fetches the token now and never refreshes it; the library's credential retries once after a
     * 401.
     */
    @Override
    public void initialize(HttpRequest request) throws IOException {
        try {
            request.getHeaders().setAuthorization("Bearer " + GoogleAuthUtil.getToken(context, accountName, scope, null));
        } catch (GoogleAuthException e) {
            throw new IOException(e);
        }
    }
}
