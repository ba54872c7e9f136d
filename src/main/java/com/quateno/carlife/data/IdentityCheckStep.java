/*
 * Callback for the identity step of a cloud sync. In onBackground, if the cloud is not yet marked
 * as connected and the credentials provider has a non-blank identity id, it marks the connection
 * and invalidates the DbValues cache for the connected identity. onSuccess passes the stored mode
 * to syncWithCloud, and each failure path tells the listener, if one is set, that the sync failed.
 */
package com.quateno.carlife.data;

import android.os.Bundle;

import com.quateno.carlife.util.DbValues;
import com.quateno.carlife.util.TaskCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

class IdentityCheckStep
        implements TaskCallback
{

     IdentityCheckStep(CloudSyncManager owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onBackground(Bundle bundle)
    {
        String identityId = DataManager.getInstance().getCredentialsProvider().getIdentityId();
        // An id made only of spaces counts as missing, so " " leaves the connection state
        // unchanged.
        if(!DataManager.getInstance().isCloudConnected() &&
                identityId != null && !identityId.trim().isEmpty())
        {
            DataManager.getInstance().markConnected();
            DbValues.invalidateCache("", DataManager.getInstance().getConnectedIdentityId());
        }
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
        owner.syncWithCloud(mode);
    }

    @Override
    public void onTimeout(TimeoutException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
    }

    final CloudSyncManager owner;
    final int mode;
}
