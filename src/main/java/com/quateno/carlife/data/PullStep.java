/*
 * Pulls cars and then entries changed since the stored LAST_PULL_TIMESTAMP mark, then moves that
 * mark to the timestamp given at construction. An exception in pullCars or pullEntries stops
 * onBackground before the mark is written, so the next pull starts again from the old mark.
 * Execution failures, interrupts and timeouts each tell the listener, if one is set, that the sync
 * failed.
 */
package com.quateno.carlife.data;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quateno.carlife.R;
import com.quateno.carlife.util.TaskCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Pull step: fetches the changes since the last pull. Mode 0 goes on to the push step; mode 1
 * finishes with the post-sync step.
 */
class PullStep
        implements TaskCallback
{

    PullStep(CloudSyncManager owner, long timestamp, int mode) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.mode = mode;
    }

    @Override
    public void onBackground(Bundle bundle)
    {
        // 0 when no pull has been recorded yet.
        long lastPull = PreferenceManager.getDefaultSharedPreferences(owner.getAppContext()).getLong(owner.getResourceString(R.string.LAST_PULL_TIMESTAMP), 0L);
        owner.pullCars(lastPull);
        owner.pullEntries(lastPull);
        // Stores the constructor's timestamp rather than the current time; commit() writes it
        // synchronously before onBackground returns.
        PreferenceManager.getDefaultSharedPreferences(owner.getAppContext()).edit().putLong(owner.getResourceString(R.string.LAST_PULL_TIMESTAMP), timestamp).commit();
    }

    @Override
    public void onExecutionFailed(ExecutionException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
        e.printStackTrace();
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
            owner.schedulePush(mode, timestamp);
            return;
        }
        if(mode == 1)
            owner.runPostSync();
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
