package de.obvolio.android;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executor;

/**
 * Test helper: starts the app as Launcher does, but with a synchronous in-memory WorkManager
 * (work-testing is not served for this WorkManager version), so that statics of an earlier test
 * do not leak into the next one.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Installs a WorkManager that runs its work inline on the calling thread. */
    public static WorkManagerImpl installWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        Executor inline = Runnable::run;
        SerialExecutor serial = new SerialExecutor(inline);
        TaskExecutor taskExecutor = new TaskExecutor() {
            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public Executor getMainThreadExecutor() {
                return inline;
            }

            @Override
            public void executeOnBackgroundThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public SerialExecutor getBackgroundExecutor() {
                return serial;
            }
        };
        Configuration configuration = new Configuration.Builder().setExecutor(inline).build();
        WorkManagerImpl workManager = new WorkManagerImpl(context, configuration, taskExecutor, true);
        WorkManagerImpl.setDelegate(workManager);
        return workManager;
    }

    /** Opens the launcher activity of a freshly created application. */
    public static ActivityController<MainActivity> startMain() {
        installWorkManager();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
