/*
 * A Runnable that reposts itself on BootService's main handler every 2000 ms. Each run pushes an
 * ELAPSED_REALTIME alarm 4000 ms ahead that would start BootService with RESTART_SERVICE_DIED.
 * FLAG_CANCEL_CURRENT replaces the previous alarm, so the alarm fires only if the loop stops
 * running for more than about 4 seconds.
 */
package com.quateno.carlife.bg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

 class KeepAliveLoop implements Runnable {
    final BootService service;

     KeepAliveLoop(BootService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Intent intent = new Intent(service, BootService.class);
        intent.putExtra("RESTART_SERVICE_DIED", true);
        PendingIntent pendingintent = PendingIntent.getService(service.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager)service.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 4000, pendingintent);
        BootService.mainHandler.postDelayed(this, 2000);
    }
}
