/*
 * Posts app notifications and sets up notification channels on Android 8.0 (O) and later.
 * showNotification reads its title and text from string resources, creates its own channel the
 * first time it is needed, and posts a notification that opens MainActivity when tapped.
 * ensureReminderChannel only makes sure that a separate "reminders" channel exists.
 */
package de.obvolio.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import de.obvolio.android.MainActivity;
import de.obvolio.android.R;

import timber.log.Timber;

public class NotificationUtil {

    public static void showNotification(Context context, int titleResId, int contentResId, Object... formatArgs) {
        String title = context.getString(titleResId);
        String content = context.getString(contentResId, formatArgs);

        // FLAG_IMMUTABLE is available from API 23 (M) on, so earlier versions get no flags.
        int pendingIntentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), pendingIntentFlags);

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Timber.e("cannot get %s service", Context.NOTIFICATION_SERVICE);
            return;
        }

        final NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is missing. Its name and description therefore
            // come from the title of the first call that created it, and later titles do not
            // rename it.
            final String channelId = "de.obvolio.android.channel";
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(title);
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, channelId);
        } else {
            // Below O there are no channels, so the builder is made without a channel id.
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        Notification notification = notificationBuilder
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_stat_glass)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .build();
        // The title resource id doubles as the notification id, so a new notification with the
        // same title replaces one that is still shown.
        notificationManager.notify(titleResId, notification);
    }

    /**
     * Returns false only when the NotificationManager cannot be obtained on O or later. Below O
     * there is nothing to create, and the method returns true. Calling it again leaves an existing
     * channel untouched.
     */
    public static boolean ensureReminderChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager == null) {
                Timber.tag("Reminder").e("cannot get NotificationManager service");
                return false;
            }
            if (manager.getNotificationChannel("reminders") == null) {
                NotificationChannel channel = new NotificationChannel(
                        "reminders",
                        context.getString(R.string.channel_reminders_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(context.getString(R.string.channel_reminders_desc));
                manager.createNotificationChannel(channel);
            }
        }
        return true;
    }

}
