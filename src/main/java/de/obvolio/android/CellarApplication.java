/*
 * Stores the application as a static singleton and, at startup, installs a process-wide crash
 * handler, plants a Timber logging tree, initialises DBAdapter, runs database repair tasks,
 * applies default preferences and, on Android O and later, registers a "reminders" notification
 * channel. The order in onCreate matters: the crash handler comes first so later startup failures
 * reach it, and Timber is planted before the repairs so their log lines are recorded. On an
 * uncaught exception the handler builds a plain-text support report of device, memory, app version
 * and stack trace. It passes the report to SendExceptionActivity in a new task and then kills the
 * process.
 */
package de.obvolio.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.db.fixable.NoUuidLabelFixable;
import de.obvolio.android.db.fixable.UndefinedCellarIdFixable;
import de.obvolio.android.util.timber.ReleaseTree;
import de.obvolio.android.util.timber.SupportTree;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class CellarApplication extends MultiDexApplication {

    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static CellarApplication instance = null;

    public static CellarApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any other startup step, so code run from the following calls can already
        // reach the application through getInstance.
        instance = this;
        // Installed first so that an uncaught exception thrown by any later startup step is routed
        // to the report activity.
        installDefaultExceptionHandler();
        // Planted before the repairs run so that their "run" log lines reach a tree; Timber drops
        // messages while no tree is planted.
        configureTimber();
        DBAdapter.initializeInstance(getApplicationContext());
        checkAndFixDatabaseInconsistencies();
        // With readAgain false, the defaults from R.xml.settings are applied only if they have not
        // been applied before, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // Notification channels exist only from API 26; calling createNotificationChannel again
        // with an existing id updates that channel instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_reminders_name);
            String description = getString(R.string.channel_reminders_desc);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Notifications meant for this channel must be posted with the id "reminders".
            NotificationChannel channel = new NotificationChannel("reminders", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs the repairs one after another in array order, giving each the application context
     * before run; an exception from run is not caught here, so any repairs after it are skipped.
     */
    private void checkAndFixDatabaseInconsistencies() {
        DatabaseFixable[] fixables = {
                new UndefinedCellarIdFixable(),
                new NoUuidLabelFixable()};

        for (DatabaseFixable fixable : fixables) {
            Timber.i("run %s", fixable.getClass().getName());
            fixable.setContext(getApplicationContext());
            fixable.run();
        }
    }

    private void configureTimber() {
        // A missing key reads as false, which selects ReleaseTree.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean useSupport = preferences.getBoolean("de.obvolio.android.support_extended_logging", false);
        if (useSupport) {
            Timber.plant(new SupportTree());
        } else {
            Timber.plant(new ReleaseTree());
        }
        Timber.i("CellarApplication configured for Timber (support: %s)", useSupport);
    }

    /**
     * Implementations get setContext before run, which is the order
     * checkAndFixDatabaseInconsistencies uses.
     */
    public interface DatabaseFixable {
        void setContext(Context context);

        void run();
    }

    /**
     * Uproots every planted tree before planting again, so after the extended-logging preference
     * changes only one tree is active; without uprootAll each call would add a tree and duplicate
     * every log line.
     */
    public void reloadTimber() {
        Timber.uprootAll();
        configureTimber();
    }

    private void installDefaultExceptionHandler() {
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Timber.e(ex, "uncaught exception: %s", ex.getMessage());
                StringBuilder info = new StringBuilder();
                info.append("Support information:\n\n");
                renderSettings(info);
                renderException(info, ex);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                Intent intent = new Intent(getApplicationContext(), SendExceptionActivity.class);
                intent.putExtra(Intent.EXTRA_TEXT, info.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Ends the crashed process once the report activity has been requested, instead of
                // returning to the thread that failed.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            // Appends the report header: current time, Android SDK and release, runtime memory,
            // build and device fields, and the app version.
            void renderSettings(StringBuilder info) {
                // Android Version, Device, App Version
                info.append("-- Time: ");
                info.append(new Date());
                info.append("\n");
                info.append(String.format(Locale.US, "-- Android Version: sdk=%d, release=%s, inc=%s\n",
                        Build.VERSION.SDK_INT,
                        Build.VERSION.RELEASE,
                        Build.VERSION.INCREMENTAL));

                // Memory usage of the runtime
                Runtime runtime = Runtime.getRuntime();
                // Integer division by 1024 first truncates to whole kilobytes, then dividing by
                // 1024.0 gives fractional megabytes; for example 5,000,000 bytes gives 4882 KB,
                // which prints as 4.77MB.
                info.append(String.format(Locale.US, "-- Memory free: %4.2fMB total: %4.2fMB max: %4.2fMB\n",
                        runtime.freeMemory() / 1024 / 1024.0,
                        runtime.totalMemory() / 1024 / 1024.0,
                        runtime.maxMemory() / 1024 / 1024.0));
                info.append("-- Display: ").append(Build.DISPLAY).append(" \n");
                info.append("-- Manufacturer: ").append(Build.MANUFACTURER).append(" \n");
                info.append("-- Device: ").append(Build.DEVICE).append("\n");
                info.append("-- Model: ").append(Build.MODEL).append("\n");
                info.append("-- Manufacturer: ").append(Build.MANUFACTURER).append("\n");
                info.append(String.format(Locale.US, "-- Obvolio Version: %d/%s\n",
                getVersionCode(), getVersionName()));
            }

            // Falls back to 0 when the package cannot be found, so the report still renders.
            int getVersionCode() {
                int result = 0;
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    result = packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Timber.e("cannot get version code %s", e.getMessage());
                }
                return result;
            }

            // Falls back to an empty string when the package cannot be found.
            String getVersionName() {
                String result = "";
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    result = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Timber.e("cannot get version name %s", e.getMessage());
                }
                return result;
            }

            // Renders only the frames of the top-level throwable as one bracketed, comma-separated
            // line from Arrays.toString; causes are not included.
            void renderException(StringBuilder info, Throwable ex) {
                info.append("-- StackTrace: ");
                info.append(Arrays.toString(ex.getStackTrace()));
            }
        };

        // Replaces the default handler for every thread in the process; the previous handler is
        // not kept or called.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
