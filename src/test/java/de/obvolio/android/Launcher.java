/*
 * Runs the app at the startup of a device, in an order that mirrors process start: it initialises
 * WorkManager and then ML Kit, builds `MainActivity` and idles the main looper. The `launch` test
 * then reads the first screen's state (action bar title, drawer entries one submenu level deep,
 * tab captions) and draws the decor view with native graphics into a PNG file.
 */
package de.obvolio.android;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;

import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.mlkit.common.internal.CommonComponentRegistrar;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: does what a device does at process start (the
 * startup providers of WorkManager and ML Kit), opens the launcher MainActivity, prints what the first
 * screen shows and saves it as target/first-screen.png.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Starts the app on a device of this host. */
    public static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Both initialisations run before the activity is built, the order a device's startup
        // providers would follow.
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer.class);
        MlKitContext.initializeIfNeeded(app, List.of(new CommonComponentRegistrar(), new VisionCommonRegistrar()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted while starting, so the screen is in its settled state when
        // it is read.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launch() throws Exception {
        MainActivity activity = start();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer: " + drawer.getItem(i).getTitle());
            // Only one level of submenus is printed, indented beneath its parent entry.
            if (drawer.getItem(i).hasSubMenu()) {
                Menu sub = drawer.getItem(i).getSubMenu();
                for (int j = 0; j < sub.size(); j++) {
                    System.out.println("Drawer:   " + sub.getItem(j).getTitle());
                }
            }
        }
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; `Bitmap.createBitmap` throws
        // `IllegalArgumentException` if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and try-with-resources closes
        // the stream even if compressing fails.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/first-screen.png");
    }
}
