// Stand-in for Google Play services' Status (not served here): called members only.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** 0 is success; 4 sign-in required; 12501 sign-in cancelled. */
    public int getStatusCode() {
        return statusCode;
    }
}
