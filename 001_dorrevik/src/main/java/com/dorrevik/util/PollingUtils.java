/*
 * Schedules a repeating alarm that starts the given service with the given action, first
 * immediately and then every given number of seconds. The alarm uses elapsed time, so it does not
 * wake the device.
 */
package com.dorrevik.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 定时轮询: starts a service now and then every given number of seconds.
 */
public class PollingUtils {

    /** Starting again with the same service and action replaces the earlier alarm. */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // With request code 0 and FLAG_UPDATE_CURRENT, an intent matching the same service and
        // action reuses the existing PendingIntent, and setting an alarm for the same
        // PendingIntent replaces the earlier one.
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // seconds * 1000L is computed as a long; for example, 300 seconds gives an interval of
        // 300000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, pi);
    }
}
