package de.obvolio.android.reminder;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Utility class responsible for scheduling and canceling
 * comment reminder notifications using WorkManager.
 *
 * <p>The reminder is implemented as a one-time WorkRequest that is delayed using
 * {@link androidx.work.WorkRequest.Builder#setInitialDelay(long, TimeUnit)}.</p>
 *
 * <p>The scheduler ensures uniqueness by using fixed
 * unique work names based on the storage ID; scheduling a new
 * reminder replaces a previously scheduled one.</p>
 */
public final class ReminderScheduler {
    private ReminderScheduler() {
    }

    /**
     * Any reminder already queued for this storage is replaced, and its delay starts again from
     * now.
     */
    public static void scheduleCommentReminder(Context context, long storageId, long delayHours) {
        Data data = new Data.Builder()
            .putLong(CommentReminderWorker.KEY_STORAGE_ID, storageId)
            .build();

        // delayHours is counted from the time of enqueueing, not the time the storage was created.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CommentReminderWorker.class)
            .setInitialDelay(delayHours, TimeUnit.HOURS)
            .setInputData(data)
            .addTag(tagFor(storageId))
            .build();

        WorkManager.getInstance(context)
            .enqueueUniqueWork(uniqueName(storageId), ExistingWorkPolicy.REPLACE, request);
    }

    public static void cancelCommentReminder(Context context, long storageId) {
        // Cancels by the same unique name used when scheduling, so the storage id must match.
        WorkManager.getInstance(context).cancelUniqueWork(uniqueName(storageId));
    }

    /**
     * The scheduling and cancelling calls must build this name the same way.
     */
    private static String uniqueName(long id) {
        return "comment_reminder_" + id;
    }

    private static String tagFor(long id) {
        return "tag_comment_reminder_" + id;
    }
}
