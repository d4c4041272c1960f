/*
 * Stand-in for the FingerPush push SDK, which no registry serves: the notification settings that
 * this app gives, and a real notification channel.
 */
package com.fingerpush.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stores the notification settings it is given in fields that nothing in this class reads; only
 * createChannel acts, registering a high-importance channel with the system NotificationManager.
 */
public class FingerNotification {
    private Context context;
    private int identifier, icon, color, lightColor, lightOn, lightOff;
    private Bitmap largeIcon;
    private long[] vibrate;
    private String channelId;

    public FingerNotification(Context context) {
        this.context = context;
    }

    public void setNotificationIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setLights(int color, int on, int off) {
        lightColor = color;
        lightOn = on;
        lightOff = off;
    }

    public void createChannel(String id, String name) {
        channelId = id;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));
    }
}
