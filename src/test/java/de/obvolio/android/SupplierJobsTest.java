/*
 * Robolectric tests for the supplier and supplier-cellar tabs and the actions in their context
 * menus, for creating suppliers, for picking suppliers and supplier cellars in the cellar and
 * storage forms, and for Owner equality. Fixtures are written straight through StorageService and
 * DBAdapter. Each supplier is an owner plus a commercial cellar, and each storage is put in the
 * default cellar that setUp resets. The view helpers idle the main looper before they read or
 * after they act, so posted loads and dialog results have finished. The audit helper shows the
 * actions recorded for an owner, and the tests expect 300 after creation followed by 301 for an
 * edit or 302 for a delete. showTab and contextItem are package-visible and are reused by
 * StorageListJobsTest.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.supplier.SupplierCellarCreateActivity;
import de.obvolio.android.supplier.SupplierCellarSelectActivity;
import de.obvolio.android.supplier.SupplierCreateActivity;
import de.obvolio.android.supplier.SupplierEditActivity;
import de.obvolio.android.supplier.SupplierSelectActivity;
import de.obvolio.android.util.CellarUtil;

/** Jobs 34-37: the supplier and supplier-cellar tabs, creating suppliers, picking them in the forms. */
@RunWith(RobolectricTestRunner.class)
public class SupplierJobsTest {

    private Application app;
    /**
     * The default cellar that store puts every storage in.
     */
    private Cellar cellar;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cellar = CellarUtil.resetDefaultCellar(app);
    }

    /** A supplier as SupplierCreateActivity stores it: the owner plus its commercial cellar. */
    private Cellar supplier(String name) {
        // The owner is created first, so the cellar that createCellar saves refers to a stored
        // owner.
        StorageService sts = new StorageService(app);
        Owner template = new Owner();
        template.setName(name);
        Cellar supplierCellar = new Cellar(name);
        supplierCellar.setOwner(sts.createOwner(template));
        supplierCellar.setType(Cellar.CellarType.COMMERCIAL);
        return sts.createCellar(supplierCellar);
    }

    private CellarStorage store(String name, String producer, String type, Cellar supplierCellar) {
        // Every storage is Italian, vintage 2015, with 6 bottles stored and 3 left. Passing
        // Cellar.NONE leaves it without a supplier cellar.
        CellarStorage s = new CellarStorage(name, "Italy", 2015);
        s.setProducer(producer).setType(type).setInitialStorageCount(6).setCurrentStorageCount(3).setCellar(cellar);
        s.setSupplierCellar(supplierCellar);
        DBAdapter db = DBAdapter.getInstance();
        db.open("test");
        // No audit entry is written here, so audit sees only the supplier actions.
        db.insertStorage(s);
        db.close("test");
        return s;
    }

    private static List<Integer> audit(String uuid) {
        DBAdapter db = DBAdapter.getInstance();
        db.open("test");
        List<Integer> actions = new ArrayList<>();
        // Actions are returned in the order the database gives them.
        for (AuditEntry entry : db.getAllAuditEntriesByObject(uuid)) {
            actions.add(entry.getAction());
        }
        db.close("test");
        return actions;
    }

    /** Taps the tab with the given label and returns the list it shows. */
    static RecyclerView showTab(MainActivity activity, int label) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (activity.getString(label).contentEquals(tabs.getTabAt(i).getText())) {
                // The tab is selected as a tap would select it.
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f.requireView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** "group | summary" of each row of a group-by list. */
    private static List<String> rows(RecyclerView list) {
        // Idling first makes sure any reload has been bound to the rows before they are read.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Group and summary are joined with " | " so a whole list can be compared in one
            // assertion.
            rows.add(((TextView) row.findViewById(R.id.group)).getText() + " | " + ((TextView) row.findViewById(R.id.summary)).getText());
        }
        return rows;
    }

    /** Long-presses a row and picks an entry of the context menu. */
    static void contextItem(RecyclerView list, int row, int itemId) {
        // The long press must be handled. The context menu appears as a platform AlertDialog whose
        // list items are the MenuItems.
        assertTrue(list.getChildAt(row).performLongClick());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // Every item with a matching id is clicked, because the loop does not break.
                items.performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row whose text view textId shows text. */
    private static void tapRow(RecyclerView list, int textId, String text) {
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getChildCount(); i++) {
            // getText gives a CharSequence, hence contentEquals.
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Presses OK (yes) in the dialog shown last. */
    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The last dialog can be an AppCompat or a platform AlertDialog, and each has its own
        // getButton.
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // This fails early if the intent targets a different activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the supplier picker started by form, taps name and hands the result back. */
    private static void pickSupplier(Activity form, String name) {
        // The request's intent is kept so the result can be delivered against it.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        SupplierSelectActivity select = open(SupplierSelectActivity.class, request.intent);
        tapRow(select.findViewById(R.id.list), R.id.supplier_name, name);
        // Tapping a row must finish the picker.
        assertTrue(select.isFinishing());
        // The picker's result code and intent are handed to the form, as the platform does when
        // the picker closes.
        shadowOf(form).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void supplierTabListsCountsAndEditsAndDeletesSuppliers() {
        Cellar alpha = supplier("Alpha");
        Cellar beta = supplier("Beta");
        supplier("Gamma");
        store("Barolo", "Conterno", "red", alpha);
        store("Barbaresco", "Gaja", "red", alpha);
        store("Soave", "Pieropan", "white", alpha);
        store("Riesling", "Donnhoff", "white", beta);
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity main = controller.get();
        RecyclerView list = showTab(main, R.string.label_storage_supplier);
        // Alpha holds three storages from Conterno, Gaja and Pieropan, typed red and white, which
        // gives 3 producers and 2 types.
        assertEquals(List.of("Alpha | 3 storages from 3 producers, 2 types", "Beta | One storage", "Gamma | No storages"),
                rows(list));

        contextItem(list, 1, R.id.edit_supplier);
        // Main is paused and stopped while the edit screen is in front, and restart then resume
        // brings it back so the list reloads.
        controller.pause().stop();
        SupplierEditActivity edit = open(SupplierEditActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Beta", edit.getEditTextName().getText().toString());
        edit.getEditTextName().setText("Zeta");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        controller.restart().resume();
        // Renamed to Zeta, the supplier now sorts after Gamma.
        assertEquals(List.of("Alpha | 3 storages from 3 producers, 2 types", "Gamma | No storages", "Zeta | One storage"),
                rows(list));
        // Creation and then the edit are recorded for Beta's owner.
        assertEquals(List.of(300, 301), audit(beta.getOwner().getUuid()));

        contextItem(list, 0, R.id.delete_supplier);
        // turning the device keeps the supplier to delete and the list to reload
        main = controller.recreate().get();
        list = showTab(main, R.string.label_storage_supplier);
        confirm();
        // Creation and then the delete are recorded for Alpha's owner.
        assertEquals(List.of(300, 302), audit(alpha.getOwner().getUuid()));
        // Alpha's storages stay, now under no supplier.
        assertEquals(List.of(main.getString(R.string.report_empty_value) + " | 3 storages from 3 producers, 2 types",
                "Gamma | No storages", "Zeta | One storage"), rows(list));
    }

    @Test
    public void supplierTabShowsCurrentCountsAndItsMenuActsOnItsOwnRow() {
        Cellar alpha = supplier("Alpha");
        Cellar beta = supplier("Beta");
        supplier("Gamma");
        store("Barolo", "Conterno", "red", alpha);
        store("Soave", "Pieropan", "white", alpha);
        store("Riesling", "Donnhoff", "white", beta);
        // Merlot has no supplier, so a row for "no supplier" comes first.
        store("Merlot", "Gaja", "red", Cellar.NONE);
        MainActivity main = TestApp.startMain().get();
        String none = main.getString(R.string.report_empty_value);
        assertEquals(List.of(none + " | One storage", "Alpha | 2 storages from 2 producers, 2 types",
                "Beta | One storage", "Gamma | No storages"), rows(showTab(main, R.string.label_storage_supplier)));

        // Row 2 of the supplier cellar tab is Beta's cellar, after the no-supplier row and Alpha.
        // The next assertion shows Riesling moving to no supplier.
        contextItem(showTab(main, R.string.tab_supplier_cellar), 2, R.id.delete_supplier_cellar);
        confirm();
        // the same owners, with the counts the database now holds
        RecyclerView list = showTab(main, R.string.label_storage_supplier);
        // The counts come from the database again: the no-supplier row goes from one storage to
        // two, and Beta goes to none.
        assertEquals(List.of(none + " | 2 storages from 2 producers, 2 types", "Alpha | 2 storages from 2 producers, 2 types",
                "Beta | No storages", "Gamma | No storages"), rows(list));

        // the supplier cellar tab's fragment is alive beside it, and gets the choice first
        contextItem(list, 3, R.id.edit_supplier);
        SupplierEditActivity edit = open(SupplierEditActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Gamma", edit.getEditTextName().getText().toString());
    }

    @Test
    public void fabOnSupplierTabCreatesSupplierWithItsCellar() {
        MainActivity main = TestApp.startMain().get();
        showTab(main, R.string.label_storage_supplier);
        main.findViewById(R.id.fab).performClick();
        SupplierCreateActivity form = open(SupplierCreateActivity.class, shadowOf(main).getNextStartedActivity());

        // Saving with an empty name keeps the form open and shows the name-required toast.
        shadowOf(form).clickMenuItem(R.id.save);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.msg_supplier_name_required), ShadowToast.getTextOfLatestToast());

        form.getEditTextName().setText("Gamma");
        form.getEditTextCity().setText("Alba");
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(form.isFinishing());
        StorageService sts = new StorageService(app);
        // No supplier existed before this one, so the first owner is the new one.
        Owner owner = sts.getAllOwners().get(0);
        assertEquals("Alba", owner.getCity());
        assertEquals(List.of(300), audit(owner.getUuid()));
        Cellar supplierCellar = sts.getAllSupplierCellars().get(0);
        assertEquals("Gamma", supplierCellar.getName());
        // The new supplier cellar must belong to the owner that was just saved.
        assertEquals(owner, supplierCellar.getOwner());
    }

    @Test
    public void supplierCellarTabFiltersEditsAndDeletes() {
        Cellar alpha = supplier("Alpha");
        Cellar beta = supplier("Beta");
        store("Barolo", "Conterno", "red", alpha);
        store("Soave", "Pieropan", "white", alpha);
        CellarStorage riesling = store("Riesling", "Donnhoff", "white", beta);
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity main = controller.get();
        RecyclerView list = showTab(main, R.string.tab_supplier_cellar);
        assertEquals(List.of("Alpha | 2 storages from 2 producers, 2 types", "Beta | One storage"), rows(list));

        tapRow(list, R.id.group, "Alpha");
        Intent filter = shadowOf(main).getNextStartedActivity();
        // The tap starts CellarActivity with filter 12, and the list it opens holds Alpha's two
        // storages, Barolo and Soave.
        assertEquals(12, filter.getIntExtra("filter", 0));
        CellarActivity filtered = open(CellarActivity.class, filter);
        assertEquals(2, filtered.storages.size());

        contextItem(list, 0, R.id.edit_supplier_cellar);
        EditCellarActivity editCellar = open(EditCellarActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Alpha", editCellar.getEditName().getText().toString());
        editCellar.getEditName().setText("Alpha Shop");
        shadowOf(editCellar).clickMenuItem(R.id.save);
        // Saving the renamed cellar asks for confirmation before the form finishes.
        confirm();
        assertTrue(editCellar.isFinishing());
        contextItem(list, 0, R.id.edit_supplier);
        SupplierEditActivity editSupplier = open(SupplierEditActivity.class, shadowOf(main).getNextStartedActivity());
        // Renaming the cellar leaves its owner's name at Alpha.
        assertEquals("Alpha", editSupplier.getEditTextName().getText().toString());

        contextItem(list, 1, R.id.delete_supplier_cellar);
        // turning the device keeps the supplier cellar to delete and the list to reload
        main = controller.recreate().get();
        list = showTab(main, R.string.tab_supplier_cellar);
        confirm();
        // The toast names the supplier cellar that was deleted.
        assertEquals(main.getString(R.string.msg_supplier_cellar_deleted, "Beta"), ShadowToast.getTextOfLatestToast());
        // The storage stays, without supplier cellar; the supplier keeps existing.
        CellarStorage kept = new StorageService(app).getStorage(riesling.getId());
        // Deleting the supplier cellar leaves the storage's bottle count untouched.
        assertEquals(3, kept.getCurrentStorageCount());
        assertEquals(Cellar.NONE, kept.getSupplierCellar());
        // Both owners remain after their cellar is gone.
        assertEquals(2, new StorageService(app).getAllOwners().size());
        assertEquals(List.of(main.getString(R.string.report_empty_value) + " | One storage",
                "Alpha Shop | 2 storages from 2 producers, 2 types"), rows(list));
    }

    @Test
    public void commercialCellarGetsItsSupplierFromThePicker() {
        supplier("Alpha");
        MainActivity main = TestApp.startMain().get();
        shadowOf(main).clickMenuItem(R.id.create_cellar);
        ActivityController<NewCellarActivity> controller = Robolectric.buildActivity(NewCellarActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        NewCellarActivity form = controller.get();
        form.getEditName().setText("Shop");
        Spinner type = form.getSpinnerType();
        // The type spinner's adapter holds CellarType values, so COMMERCIAL is found by its
        // position.
        type.setSelection(((android.widget.ArrayAdapter) type.getAdapter()).getPosition(Cellar.CellarType.COMMERCIAL));
        form.getTextSupplier().performClick();
        pickSupplier(form, "Alpha");
        assertEquals("Alpha", form.getTextSupplier().getText().toString());
        // turning the device keeps the picked supplier
        form = controller.recreate().get();

        shadowOf(form).clickMenuItem(R.id.save);
        confirm();
        assertTrue(form.isFinishing());
        // The asserts expect the saved cellar to become the default cellar.
        Cellar shop = CellarUtil.getDefaultCellar(form);
        assertEquals("Shop", shop.getName());
        assertEquals("Alpha", shop.getOwner().getName());
    }

    @Test
    public void storageGetsSupplierCellarPickedOrCreatedInThePicker() {
        supplier("Alpha");
        MainActivity main = TestApp.startMain().get();
        main.findViewById(R.id.fab).performClick();
        NewStorageActivity form = open(NewStorageActivity.class, shadowOf(main).getNextStartedActivity());
        form.getEditName().setText("Barolo");
        form.getTextSupplier().performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        ActivityController<SupplierCellarSelectActivity> selectController =
                Robolectric.buildActivity(SupplierCellarSelectActivity.class, request.intent).setup();
        SupplierCellarSelectActivity select = selectController.get();

        // a new supplier cellar of Alpha, made from the picker's FAB
        select.findViewById(R.id.fab).performClick();
        // The picker is paused while the create screen is in front and resumed afterwards, so its
        // list reloads with the new cellar.
        selectController.pause();
        SupplierCellarCreateActivity create = open(SupplierCellarCreateActivity.class, shadowOf(select).getNextStartedActivity());
        create.getEditName().setText("Alpha Outlet");
        create.getTextSupplier().performClick();
        pickSupplier(create, "Alpha");
        shadowOf(create).clickMenuItem(R.id.save);
        // Saving the new supplier cellar asks for confirmation first.
        confirm();
        assertTrue(create.isFinishing());
        selectController.resume();

        // Tapping the new cellar's row finishes the picker with that cellar as the result.
        tapRow(select.findViewById(R.id.list), R.id.group, "Alpha Outlet");
        assertTrue(select.isFinishing());
        shadowOf(form).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("Alpha Outlet", form.getTextSupplier().getText().toString());

        shadowOf(form).clickMenuItem(R.id.save);
        confirm();
        assertTrue(form.isFinishing());
        DBAdapter db = DBAdapter.getInstance();
        db.open("test");
        // Barolo is the only storage in the default cellar, so it sits at index 0.
        CellarStorage stored = db.getNonEmptyStorages(cellar).get(0);
        db.close("test");
        assertEquals("Alpha Outlet", stored.getSupplierCellar().getName());
        assertEquals("Alpha", stored.getSupplierCellar().getOwner().getName());
    }

    @Test
    public void ownerCopyEqualsItsSourceButNotAnEditedOne() {
        Owner owner = supplier("Alpha").getOwner();
        // The storage raises the owner's count while the copy below stays at 0, and equality must
        // ignore that difference.
        owner.addCellarStorage(new CellarStorage());
        Owner copy = new Owner(owner);
        // a copy (and a fresh load) groups with the owner, without its storages
        assertEquals(owner, copy);
        // An owner loaded fresh from the database equals the one that was stored.
        assertEquals(owner, new StorageService(app).getOwnerById(owner.getId()));
        assertEquals(0, copy.getCount());
        // an edited owner differs, so the supplier tab shows the edit
        copy.setName("Zeta");
        // A changed name breaks equality.
        assertNotEquals(owner, copy);
    }
}
