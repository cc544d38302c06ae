package de.obvolio.android;

import android.content.Context;

import androidx.core.content.FileProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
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

    /** Forgets the FileProvider roots cached for an earlier test's (other) data directory. */
    public static void resetFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the launcher activity of a freshly created application. */
    public static ActivityController<MainActivity> startMain() {
        installWorkManager();
        resetFileProvider();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
