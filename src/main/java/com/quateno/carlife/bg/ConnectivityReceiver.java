/*
 * Receives connectivity broadcasts for BootService. It returns early when the broadcast has no
 * extras, carries the no-connectivity flag, or there is no active network that is connected or
 * connecting.
 */
package com.quateno.carlife.bg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

 class ConnectivityReceiver extends BroadcastReceiver {
    final BootService service;

     ConnectivityReceiver(BootService service) {
        this.service = service;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            return;
        }
        NetworkInfo networkinfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
            return;
        }
        // Posting moves the job off the main thread, where onReceive runs. It relies on
        // workerHandler, which BootService.onCreate creates before registering this receiver.
        service.workerHandler.post(new SyncOnConnectJob(this));
    }
}
