/*
 * Reacts to each broadcast it receives by posting one notification whose title and text come from
 * string resources.
 */
package com.galvino.numbers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the reminder notification, which opens MainActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read, so every broadcast shows the same text.
        NotificationHelper.showNotification(context, MainActivity.class,
                context.getString(R.string.GALVINO), context.getString(R.string.notification_reminder));
    }
}
