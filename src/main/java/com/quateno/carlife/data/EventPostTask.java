package com.quateno.carlife.data;

import com.quateno.carlife.CarLifeApplication;
import com.squareup.otto.Bus;

/**
 * Posts the payload on the application's bus when it exists; otherwise the payload is
 * dropped.
 */
class EventPostTask
        implements Runnable {
    final CloudSyncManager owner;
    final Object payload;

    @Override
    public void run() {
        // Null before CarLifeApplication.onCreate(). Otto's default bus needs the post to come
        // from the main thread.
        Bus eventbus = CarLifeApplication.getBus();
        if(eventbus != null)
            eventbus.post(payload);
    }

    EventPostTask(CloudSyncManager owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }
}
