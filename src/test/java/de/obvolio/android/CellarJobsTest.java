/*
 * Robolectric tests of the cellar workflows reached from MainActivity: the crash report, switching
 * cellars from the drawer, and creating, editing and deleting a cellar through the 'maintain
 * cellars' popup. Helpers create cellars through StorageService, read the drawer's cellar submenu
 * as titles, and tap drawer and popup items the way the widgets do. After each action they drain
 * the main looper, so posted UI work finishes before the assertions run.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

/** Jobs 2-6: crash report, switch, create, edit and delete a cellar. */
@RunWith(RobolectricTestRunner.class)
public class CellarJobsTest {

    /**
     * Without this, a default cellar cached by an earlier test could point at a row that no longer
     * exists in this test's database.
     */
    @Before
    public void clearCachedDefaultCellar() {
        // the default cellar is cached statically; -1 drops the cache and means "no preference"
        CellarUtil.saveDefaultCellar(RuntimeEnvironment.getApplication(), -1L);
    }

    /**
     * A new service bound to the application each time; it holds no state between calls.
     */
    private static StorageService service() {
        return new StorageService(RuntimeEnvironment.getApplication());
    }

    /**
     * Creates and stores a cellar. A COMMERCIAL cellar also gets an Owner named "Supplier".
     */
    private static Cellar cellar(String name, Cellar.CellarType type) {
        Cellar cellar = new Cellar(name);
        cellar.setType(type);
        if (type == Cellar.CellarType.COMMERCIAL) {
            Owner owner = new Owner();
            owner.setName("Supplier");
            cellar.setOwner(owner);
        }
        // Calling getDefaultCellar first makes sure the app's own cellar exists. Drawer counts
        // then include it, for example the default cellar plus "Second" gives the two entries
        // drawerSwitchesCellarAndTabsFollow expects.
        CellarUtil.getDefaultCellar(RuntimeEnvironment.getApplication()); // the app's own first cellar
        return service().createCellar(cellar);
    }

    private static SubMenu drawerCellars(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return nav.getMenu().findItem(R.id.nav_cellar_all).getSubMenu();
    }

    /**
     * Titles in menu order, so tests can look up an entry by name.
     */
    private static List<String> titles(SubMenu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Save from the menu and confirm with Yes (use_oldschool_yesno is on by default). */
    private static void save(NewCellarActivity form) {
        // Dispatches the save item as though the user selected it. The confirmation dialog
        // appears, and its positive button is clicked next.
        shadowOf(form).clickMenuItem(R.id.save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the save posts to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a drawer entry as NavigationView does. */
    private static void tapDrawer(MainActivity activity, MenuItem item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((MenuBuilder) nav.getMenu()).performItemAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the 'maintain cellars' popup from the drawer and returns it. */
    private static PopupMenu maintainCellars(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        tapDrawer(activity, nav.getMenu().findItem(R.id.nav_maintain_cellars));
        // Returns the most recently shown popup, so it only works because tapping the drawer item
        // shows one.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int id) {
        // Triggers the popup's click handling for that id.
        popup.getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void uncaughtExceptionOpensCrashReportToSend() {
        // Starting MainActivity first lets the app install its uncaught-exception handler.
        TestApp.startMain();
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent crash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendExceptionActivity.class.getName(), crash.getComponent().getClassName());
        String report = crash.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.startsWith("Support information:"));
        // The report includes the stack trace, and the exception was created inside this test
        // method, so the method name must appear.
        assertTrue(report, report.contains("uncaughtExceptionOpensCrashReportToSend"));
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Robolectric does not launch started activities itself, so the captured intent is used to
        // build one.
        Activity send = Robolectric.buildActivity(SendExceptionActivity.class, crash).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(send).getNextStartedActivity();
        // The chooser wraps the actual mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(send.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(send.isFinishing());
    }

    @Test
    public void drawerSwitchesCellarAndTabsFollow() {
        Cellar second = cellar("Second", Cellar.CellarType.PRIVATE);
        CellarStorage riesling = new CellarStorage("Riesling", "Germany", 2019);
        // setCellar returns the storage, so the counts can be chained. Six bottles keep it
        // non-empty.
        riesling.setCellar(second).setInitialStorageCount(6).setCurrentStorageCount(6);
        DBAdapter dba = DBAdapter.getInstance();
        dba.open("test");
        // Inserted directly through DBAdapter, between open and close calls that use the same tag.
        dba.insertStorage(riesling);
        dba.close("test");
        // Created before the activity starts. It stays out of the drawer at first, which is why
        // two entries are expected.
        cellar("Shop", Cellar.CellarType.COMMERCIAL);
        MainActivity activity = TestApp.startMain().get();

        SubMenu cellars = drawerCellars(activity);
        assertEquals(2, cellars.size());
        // Chooses the entry by title, so the test does not depend on menu order.
        tapDrawer(activity, cellars.getItem(titles(cellars).indexOf("Second")));

        assertEquals(activity.getString(R.string.cellar_title, "Second"), activity.getSupportActionBar().getTitle().toString());
        assertEquals(second.getId(), CellarUtil.getDefaultCellar(activity).getId());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // With every tab shown, index 1 is the non-empty CellarFragment tab. Its list should hold
        // only Riesling from the new current cellar.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());

        // commercial cellars join the drawer only with show_commercial_cellars
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("de.obvolio.android.show_commercial_cellars", true).commit();
        assertTrue(titles(drawerCellars(activity)).contains("Shop"));
    }

    @Test
    public void createCellarFromMaintainPopup() {
        MainActivity activity = TestApp.startMain().get();
        choose(maintainCellars(activity), R.id.create_cellar);
        // Captures the intent MainActivity launched for a result, so it can be replayed into the
        // form and back.
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewCellarActivity.class.getName(), create.intent.getComponent().getClassName());

        NewCellarActivity form = Robolectric.buildActivity(NewCellarActivity.class, create.intent).setup().get();
        form.getEditName().setText("Garage");
        save(form);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNotNull(service().getCellarByName("Garage"));
        // Feeds RESULT_OK back to MainActivity. It then shows the new cellar in the title and in
        // the drawer.
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.cellar_title, "Garage"), activity.getSupportActionBar().getTitle().toString());
        assertTrue(titles(drawerCellars(activity)).contains("Garage"));
    }

    @Test
    public void editCellarFromMaintainPopup() {
        MainActivity activity = TestApp.startMain().get();
        Cellar current = CellarUtil.getDefaultCellar(activity);
        choose(maintainCellars(activity), R.id.edit_cellar);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();

        EditCellarActivity form = Robolectric.buildActivity(EditCellarActivity.class, edit.intent).setup().get();
        // The form must come pre-filled from the current cellar, which shows the intent carried
        // its id.
        assertEquals(current.getName(), form.getEditName().getText().toString());
        form.getEditName().setText("Renamed");
        save(form);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("Renamed", service().getCellarById(current.getId()).getName());
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.cellar_title, "Renamed"), activity.getSupportActionBar().getTitle().toString());
        // The default cellar was the only one, so the drawer holds just the renamed entry.
        assertEquals(List.of("Renamed"), titles(drawerCellars(activity)));
    }

    @Test
    public void deleteCellarFromMaintainPopup() throws InterruptedException {
        cellar("Second", Cellar.CellarType.PRIVATE);
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity activity = controller.get();
        Cellar current = CellarUtil.getDefaultCellar(activity);
        PopupMenu popup = maintainCellars(activity);
        // Delete is enabled here because two private cellars exist.
        assertTrue(popup.getMenu().findItem(R.id.delete_cellar).isEnabled());
        choose(popup, R.id.delete_cellar);
        // turning the device keeps the cellar to delete
        activity = controller.recreate().get();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteCellarDialog");
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AsyncDeleteCellarTask runs on a background thread and reports on the main looper
        for (int i = 0; i < 200 && !activity.getSupportActionBar().getTitle().toString().contains("Second"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The deleted cellar is gone, and the drawer and title have moved to "Second".
        assertNull(service().getCellarById(current.getId()));
        assertEquals(List.of("Second"), titles(drawerCellars(activity)));
        assertEquals(activity.getString(R.string.cellar_title, "Second"), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void cellarNameIsRequired() {
        NewCellarActivity create = Robolectric.buildActivity(NewCellarActivity.class).setup().get();
        save(create);
        assertEquals(create.getString(R.string.msg_cellar_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        // EditCellarActivity finds the cellar to edit by this extra, here the default cellar's id.
        Intent intent = new Intent().putExtra("de.obvolio.android.id", CellarUtil.getDefaultCellar(create).getId());
        EditCellarActivity edit = Robolectric.buildActivity(EditCellarActivity.class, intent).setup().get();
        edit.getEditName().setText("");
        // Clears the toast from the create form, so the next assertion sees only the edit form's
        // toast.
        ShadowToast.reset();
        save(edit);
        assertEquals(edit.getString(R.string.msg_cellar_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void deleteOfferedOnlyWithMoreThanOnePrivateCellar() {
        cellar("Shop", Cellar.CellarType.COMMERCIAL);
        MainActivity activity = TestApp.startMain().get();
        assertFalse(maintainCellars(activity).getMenu().findItem(R.id.delete_cellar).isEnabled());
    }
}
