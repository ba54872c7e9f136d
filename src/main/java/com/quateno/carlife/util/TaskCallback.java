/*
 * Callbacks for TimeoutExecutor: onBackground does the work on a worker thread, and the others
 * report its outcome on the caller's Looper.
 */
package com.quateno.carlife.util;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface TaskCallback {
    void onBackground(Bundle outState);
    void onExecutionFailed(ExecutionException e);
    void onInterrupted(InterruptedException e);
    void onTimeout(TimeoutException e);
    void onSuccess(Bundle outState);
}
