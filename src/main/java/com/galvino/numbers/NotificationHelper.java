/*
 * Posts a single status notification whose tap opens the given activity class, while the alarm
 * scheduling entry point does nothing. On Android O and later a low-importance channel is
 * registered before posting, because the builder names that same channel id and notifications
 * there need a channel to appear.
 */
package com.galvino.numbers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class NotificationHelper
{
  public static void scheduleAlarm(Context context, Class<?> cls)
  {
    // désactivé : aucune alarme programmée
  }

  public static void showNotification(Context context, Class<?> cls, String title, String content)
  {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      int importance = NotificationManager.IMPORTANCE_LOW;

      NotificationChannel notificationChannel =
          new NotificationChannel("Galvino", "Galvino", importance);
      notificationChannel.setDescription("Galvino");
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(Color.BLUE);
      notificationChannel.enableVibration(true);
      notificationChannel.setVibrationPattern(new long[]{100, 50, 100});
      notificationManager.createNotificationChannel(notificationChannel);
    }
    Intent notificationIntent = new Intent(context, cls);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


    // The manifest parent stack of the target is placed beneath it so Back leads through those
    // parents; FLAG_UPDATE_CURRENT lets a repeat call with request code 100 refresh the existing
    // pending intent.
    PendingIntent contentIntent =
        TaskStackBuilder.create(context)
            .addParentStack(cls)
            .addNextIntent(notificationIntent)
            .getPendingIntent(100, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationCompat.Builder builder =
        new NotificationCompat.Builder(context, "Galvino")
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.notif_icon)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.getResources(), R.mipmap.ic_launcher))
            .setContentIntent(contentIntent);

    // The fixed id 100 makes each call replace the previous notification instead of adding
    // another.
    notificationManager.notify(100, builder.build());
  }
}
