/*
 * Tests the reminder to comment on a wine, scheduled when a bottle is withdrawn without a note.
 * `setUp` puts one storage of 6 bottles, 3 of them in stock, into the default cellar and turns the
 * reminder on with its third delay. `withdraw` then takes one bottle through the real withdraw
 * dialog and returns the WorkManager entries queued for that storage. One test runs the queued
 * work and follows the notification back to the history tab, and the other checks that a note
 * prevents any reminder.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.history.HistoryFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.TabDescUtil;

/** Job 46: a withdrawal without note reminds the user later to comment on the wine. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobTest {

    private Application app;
    private CellarStorage wine;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the cached default cellar, so `getDefaultCellar` below resolves against this
        // test's database.
        CellarUtil.resetDefaultCellar(app);
        wine = new CellarStorage("Barolo", "Italy", 2015);
        wine.setInitialStorageCount(6).setCurrentStorageCount(3).setCellar(CellarUtil.getDefaultCellar(app));
        DBAdapter db = DBAdapter.getInstance();
        // Opened and closed with the same tag, and the storage's id is read later through that
        // tag.
        db.open("test");
        db.insertStorage(wine);
        db.close("test");
        // the settings screen's third delay
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_remind_to_comment_on_withdrawal_enabled", true)
                .putString("pref_remind_to_comment_on_withdrawal_delay", app.getResources().getStringArray(R.array.remind_delay_values)[2])
                .commit();
    }

    /** Withdraws a bottle from the storage tab's context menu and returns the scheduled reminders. */
    private List<WorkInfo> withdraw(String note) throws Exception {
        MainActivity main = TestApp.startMain().get();
        // Opens the storage tab filtered to non-empty storages and picks withdraw from the context
        // menu of its first row, the only storage there.
        SupplierJobsTest.contextItem(SupplierJobsTest.showTab(main, R.string.filter_nonempty), 0, R.id.withdraw_storage);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        WithdrawStorageActivity dialog = Robolectric.buildActivity(WithdrawStorageActivity.class, request.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.note)).setText(note);
        dialog.findViewById(R.id.button_ok).performClick();
        // The dialog's result code and intent are passed back to the main screen under the request
        // it made, which is how the withdrawal is applied.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // One bottle was taken, so the count falls from 3 to 2.
        assertEquals(2, DBAdapter.getInstance().open("test").getStorage(wine.getId()).getCurrentStorageCount());
        DBAdapter.getInstance().close("test");
        // The reminder is unique work named after the storage id; `get()` blocks until WorkManager
        // answers its query.
        return WorkManagerImpl.getInstance(app).getWorkInfosForUniqueWork("comment_reminder_" + wine.getId()).get();
    }

    @Test
    public void withdrawalWithoutNoteRemindsLaterAndTheTapOpensTheHistoryTab() throws Exception {
        // Granted first, so the reminder is able to post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        List<WorkInfo> reminders = withdraw("");
        assertEquals(1, reminders.size());
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        String id = reminders.get(0).getId().toString();
        // the delay the settings offer as "After 3 hours" waits three hours
        assertEquals("After 3 hours", app.getResources().getStringArray(R.array.remind_delay_entries)[2]);
        // The queued work's initial delay is compared in milliseconds: three hours is 10,800,000.
        assertEquals(TimeUnit.HOURS.toMillis(3), workManager.getWorkDatabase().workSpecDao().getWorkSpec(id).initialDelay);

        // Starts the work at once by its id, without waiting out the delay.
        workManager.startWork(id);
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(reminders.get(0).getId()).get().getState());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("reminders", notification.getChannelId());
        assertEquals(app.getString(R.string.reminder_body, "Barolo"), notification.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The history tab must not be at index 0, or a screen left on its first tab would pass the
        // check below by chance.
        assertTrue(TabDescUtil.getTabIndex(HistoryFragment.class) > 0);
        assertEquals(TabDescUtil.getTabIndex(HistoryFragment.class), tabs.getSelectedTabPosition());
        assertEquals(main.getString(R.string.tab_history), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void withdrawalWithNoteSchedulesNoReminder() throws Exception {
        // With a note given, no work is queued under the storage's name, so the query returns an
        // empty list.
        assertTrue(withdraw("Lovely, still young").isEmpty());
    }
}
