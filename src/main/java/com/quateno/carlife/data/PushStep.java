/*
 * Pushes cars, then the user profile, then entries changed since the stored LAST_PUSH_TIMESTAMP
 * mark, and then stores the timestamp given at construction as the new mark. Execution failures,
 * interrupts and timeouts each tell the listener, if one is set, that the sync failed.
 */
package com.quateno.carlife.data;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quateno.carlife.R;
import com.quateno.carlife.util.TaskCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Push step. Mode 0 finishes with the post-sync step, while mode 1 goes on to the pull step.
 */
class PushStep
        implements TaskCallback
{

    PushStep(CloudSyncManager owner, long timestamp, int mode) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.mode = mode;
    }

    @Override
    public void onBackground(Bundle bundle)
    {
        // 0 when no push has been recorded yet.
        long lastPush = PreferenceManager.getDefaultSharedPreferences(owner.getAppContext()).getLong(owner.getResourceString(R.string.LAST_PUSH_TIMESTAMP), 0L);
        owner.pushCars(lastPush);
        owner.saveUserProfile(lastPush);
        owner.pushEntries(lastPush);
        // Reached only if all three pushes return without throwing; otherwise the old mark stays
        // and the next push starts from it.
        PreferenceManager.getDefaultSharedPreferences(owner.getAppContext()).edit().putLong(owner.getResourceString(R.string.LAST_PUSH_TIMESTAMP), timestamp).commit();
    }

    @Override
    public void onExecutionFailed(ExecutionException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
    }

    @Override
    public void onInterrupted(InterruptedException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
    }

    @Override
    public void onSuccess(Bundle bundle)
    {
        // Any mode other than 0 or 1 ends here without a listener call.
        if(mode == 0)
        {
            owner.runPostSync();
            return;
        }
        if(mode == 1)
            owner.schedulePull(mode, timestamp);
    }

    @Override
    public void onTimeout(TimeoutException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
    }

    final CloudSyncManager owner;
    final long timestamp;
    final int mode;
}
