/*
 * In onBackground, builds a Lambda proxy for LambdaInterface from DataManager's region and
 * credentials provider and stores the returned JSON in the bundle. onSuccess saves that JSON
 * through DataManager, sets the local accumulator to 1, reads the last server timestamp, and hands
 * it to schedulePull or schedulePush as the mark for the next step. All three failure paths notify
 * the listener, if one is set, and print the stack trace.
 */
package com.quateno.carlife.data;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.lambdainvoker.LambdaInvokerFactory;
import com.quateno.carlife.CarLifeApplication;
import com.quateno.carlife.data.lambda.LambdaInterface;
import com.quateno.carlife.util.TaskCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Fetches server parameters through Lambda. Mode 0 then pulls first and mode 1 pushes first;
 * any other mode stops without telling the listener.
 */
class ServerParamsStep
        implements TaskCallback
{

    ServerParamsStep(CloudSyncManager owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onBackground(Bundle bundle)
    {
        LambdaInterface lambda = new LambdaInvokerFactory(CarLifeApplication.getAppContext(), DataManager.getInstance().getRegion(), DataManager.getInstance().getCredentialsProvider()).build(LambdaInterface.class);
        // Stored under "json" so that onSuccess can read it back from the bundle.
        bundle.putString("json", lambda.Lambda_Get_Server_Params(" "));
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
        e.printStackTrace();
    }

    @Override
    public void onSuccess(Bundle bundle)
    {
        String json = (String)bundle.get("json");
        DataManager.getInstance().saveServerParams(json);
        long serverTimestamp = DataManager.getInstance().getLastServerTimestamp();
        DataManager.getInstance().setLocalAccumulator(1L);
        if(mode == 0)
        {
            // The same server timestamp travels along the whole chain: in mode 0, PullStep passes
            // it on to schedulePush, so the pull and the push store the same mark.
            owner.schedulePull(mode, serverTimestamp);
            return;
        }
        if(mode == 1)
            owner.schedulePush(mode, serverTimestamp);
    }

    @Override
    public void onTimeout(TimeoutException e)
    {
        if(owner.listener != null)
            owner.listener.onSyncFailed();
        e.printStackTrace();
    }

    final CloudSyncManager owner;
    final int mode;
}
