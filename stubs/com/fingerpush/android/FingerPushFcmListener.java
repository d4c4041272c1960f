/*
 * Stand-in for the FingerPush push SDK, which no registry serves. Push delivery is stood in for by
 * an Intent to this service: its extras are the message payload handed to onMessage.
 */
package com.fingerpush.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class FingerPushFcmListener extends Service {

    public abstract void onMessage(Context context, Bundle bundle);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessage(this, intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
