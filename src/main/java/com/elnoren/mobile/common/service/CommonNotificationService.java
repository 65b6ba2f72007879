/*
 * Static helpers that post and remove a single ongoing notification under a fixed id, so a new
 * start replaces the one shown and stop removes it whoever posted it. On Android O and later a
 * low-importance channel is created first, since notifications without a channel are not shown
 * there.
 */
package com.elnoren.mobile.common.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnoren.mobile.R;

/**
 * The ongoing notification shown while a running session (the online class) is in the background.
 */
public class CommonNotificationService {
    private static final String CHANNEL_ID = "ongoing";
    private static final int NOTIFICATION_ID = 0x4c45;

    public static void startNotification(Context context, String title, String text, String ticker, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again only updates it, so calling this on every start
            // does no harm; the channel's name is the title passed here.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.bg_float_online_course)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void stopNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
