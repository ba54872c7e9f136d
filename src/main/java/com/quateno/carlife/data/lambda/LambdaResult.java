/*
 * Describes the outcome of a lambda call as a status code, a message and an optional Bundle
 * payload. The static constants are the outcomes LambdaSync returns. Callers compare codes through
 * isSuccess() or hasCode(), and several constants share the message "FAILED" but each has its own
 * code.
 */
package com.quateno.carlife.data.lambda;

import android.os.Bundle;

public class LambdaResult {

    public static final LambdaResult OK = new LambdaResult(200, "OK");

    public static final LambdaResult FAILED_100 = new LambdaResult(100, "FAILED");
    public static final LambdaResult NO_HOST = new LambdaResult(101, "FAILED");
    public static final LambdaResult SSL_ERROR = new LambdaResult(102, "FAILED");
    public static final LambdaResult UNKNOWN_ERROR = new LambdaResult(103, "FAILED");

    public static final LambdaResult FUNCTION_ERROR = new LambdaResult(800, "lambda terminated in a situation other than context.succeed()");

    public static final LambdaResult INVALID_CODE = new LambdaResult(901, "Invalid activation code or max trials reached");
    public static final LambdaResult NO_WARNING = new LambdaResult(902, "FAILED");
    public static final LambdaResult FAILED_903 = new LambdaResult(903, "FAILED");


    private final int code;
    private final String message;

    /**
     * Data is set after construction. The constants are shared instances, so data set on one
     * constant is seen through every reference to it.
     */
    private Bundle data;

    public LambdaResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    /**
     * Only code 200 counts as success.
     */
    public boolean isSuccess() {
        return getCode() == OK.getCode();
    }

    public boolean hasCode(int code) {
        return this.getCode() == code;
    }

    public int getCode() {
        return code;
    }

    public Bundle getData() {
        return data;
    }
}
