package com.elrozo.virtual.client.stub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elrozo.virtual.client.core.SettingConfig;

/**
 * Stand-in for the VirtualCore engine's foreground notification helper (not part of this project):
 * puts a service in the foreground with the title, text and icon of the engine settings.
 */
public class HiddenForeNotification {
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL = "engine";

    /** The intent that hands a screen over to the host's start when setup has not run. */
    public static Intent getLaunchIntent(Context context, String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** Shows the notification and keeps the service in the foreground. */
    public static void bindForeground(Service service, SettingConfig config) {
        service.startForeground(NOTIFICATION_ID, build(service, config));
    }

    /** Enters the foreground, as Android O requires of a started service, and drops the notification. */
    public static void bindHiddenForeground(Service service, SettingConfig config) {
        bindForeground(service, config);
        service.stopForeground(true);
    }

    private static Notification build(Service service, SettingConfig config) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = service.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, config.getNotificationTitle(), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL);
        } else {
            builder = new Notification.Builder(service);
        }
        return builder.setContentTitle(config.getNotificationTitle()).setContentText(config.getNotificationText())
                .setSmallIcon(config.getNotificationIcon()).build();
    }
}
