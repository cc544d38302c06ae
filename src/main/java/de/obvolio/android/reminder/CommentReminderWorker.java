/*
 * Runs as a background job that posts a reminder notification for one cellar storage. It ends with
 * failure if the notification permission is missing on API 33 and later, if the reminder channel
 * cannot be ensured, or if no storage matches the given id. Otherwise it builds a notification
 * that opens MainActivity on the history tab when tapped. The storage id also gives both the
 * PendingIntent request code and the notification id, so each storage keeps its own notification
 * slot.
 */
package de.obvolio.android.reminder;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.obvolio.android.MainActivity;
import de.obvolio.android.R;
import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.NotificationUtil;
import de.obvolio.android.util.TabDescUtil;

import timber.log.Timber;

public class CommentReminderWorker extends Worker {

    /**
     * ReminderScheduler writes the storage id into the input data under this key.
     */
    public static final String KEY_STORAGE_ID = "storage_id";

    public CommentReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();

        // Before API 33 posting notifications needs no runtime grant, so the check applies only
        // from 33 on. Result.failure() ends this work without a retry.
        if (Build.VERSION.SDK_INT >= 33
            && ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED) {
            Timber.tag("Reminder").e("No POST_NOTIFICATIONS permission; dropping reminder");
            return Result.failure();
        }

        if (!NotificationUtil.ensureReminderChannel(ctx)) {
            return Result.failure();
        }

        // -1 is the fallback when the key is absent, and it goes into the lookup like any other
        // id.
        long id = getInputData().getLong(KEY_STORAGE_ID, -1);

        // A bare Intent is built only to carry the id into CellarUtil.getStorageFromIntent.
        Intent idExtractor = new Intent();
        idExtractor.putExtra("de.obvolio.android.id", id);
        CellarStorage storage = CellarUtil.getStorageFromIntent(ctx, idExtractor);
        if (storage == null) {
            Timber.tag("Reminder").w("failed to find storage with id %d", id);
            return Result.failure();
        }

        int targetTabIndex = TabDescUtil.getTabIndex(HistoryFragment.class);

        Intent showFirstTabIntent = new Intent(ctx, MainActivity.class);
        showFirstTabIntent.putExtra("de.obvolio.android.TARGET_TAB_INDEX", targetTabIndex);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP with
        // SINGLE_TOP hands the intent to an existing MainActivity instead of stacking another
        // copy.
        showFirstTabIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and Android 12 and later require PendingIntents to
        // declare their mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // Long.hashCode XORs the high and low 32 bits, so an id that fits in an int keeps its
        // value; id 42 gives request code 42. With FLAG_UPDATE_CURRENT, a later reminder for the
        // same storage updates its PendingIntent.
        int requestCode = Long.hashCode(id);

        PendingIntent contentIntent = PendingIntent.getActivity(
            ctx, requestCode, showFirstTabIntent, pendingIntentFlags);

        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(ctx, "reminders")
                .setSmallIcon(R.drawable.ic_stat_glass)
                .setContentTitle(ctx.getString(R.string.reminder_title))
                .setContentText(ctx.getString(R.string.reminder_body, storage.getName()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat nm = NotificationManagerCompat.from(ctx);
        // XOR with a fixed mask keeps notification ids apart from the request codes; request code
        // 42 gives 0xC00002A. A repeat for the same storage replaces its earlier notification.
        int notificationId = requestCode ^ 0xC000000;

        nm.notify(notificationId, builder.build());
        return Result.success();
    }
}
