/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Play services GCM, not served
 * by any registry). A push message reaches the service as the Intent that starts it: the extra
 * "from" is the sender, the other extras are the message data given to onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = (intent != null && intent.getExtras() != null) ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called with each received message. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
