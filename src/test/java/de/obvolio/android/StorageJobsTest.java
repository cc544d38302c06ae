/*
 * Drives the storage jobs of the started app through its real screens under Robolectric and then
 * checks the outcome in the database, the audit trail and the reloaded storage list. Each test
 * seeds storages straight into the database, starts the main screen, opens the list tab and
 * reaches a job by tapping, long-pressing or picking a menu entry. The helpers keep the main
 * screen's lifecycle in step: `open` pauses and stops it before building the child screen, and
 * `comeBack` restarts it, forwards any result and resumes it so the list reloads. The later tests
 * call `StorageService` directly to pin down the count rules the jobs rely on.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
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
import java.util.stream.Collectors;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.fragment.CellarFragment;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.RecyclerStorageAdapter;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

/**
 * Jobs 10-18 (new, edit, withdraw, stock up, relocate, transfer, copy, delete, favourite), each
 * reached from the storage list tab or the storage screen of the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {

    /**
     * Application context shared by the service, the preferences and `CellarUtil` lookups, so all
     * of them see the same database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in `setUp` for every test, after the default cellar cache is cleared.
     */
    private StorageService service;
    /**
     * Set by `start()`; `open` and `comeBack` drive the main screen's lifecycle through it, so a
     * test must call `start()` before either helper.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned when the activity is recreated, so helpers that read views always work on the
     * live instance.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // the cached default cellar of an earlier test points into another database
        CellarUtil.resetDefaultCellar(app);
        // Created only after the reset, so its lookups resolve against this test's database.
        service = new StorageService(app);
    }

    // ---- jobs as the user reaches them ----

    @Test
    public void newStorageFromFabSavesEveryField() {
        Cellar shop = commercialCellar("Wine shop");
        start();
        openList();
        // The floating button starts the new-storage form with a plain `startActivity`, not for a
        // result.
        main.findViewById(R.id.fab).performClick();
        NewStorageActivity form = open(shadowOf(main).getNextStartedActivity(), NewStorageActivity.class);

        form.getEditName().setText("Riesling Kabinett");
        form.getEditScancode().setText("4006381333931");
        form.getEditCountry().setText("Germany");
        form.getEditProducer().setText("Weingut Muster");
        form.getEditRegion().setText("Mosel");
        form.getEditAppellation().setText("Qualitätswein");
        form.getEditLocation().setText("Rack 1");
        form.getEditType().setText("White");
        form.getEditVarietal().setText("Riesling");
        // Initial count 6 and current count 5 are set apart to show that the form stores both
        // values as entered.
        form.getNumberVintage().setCurrent(2018);
        form.getNumberInitialCount().setCurrent(6);
        form.getNumberCurrentCount().setCurrent(5);
        // `DatePicker` months start at zero, so month 4 is May, which is why the stored date reads
        // 2020-05-17.
        form.getDateStored().updateDate(2020, 4, 17);
        form.getEditPrice().setText("12.5");
        select(form.getSpinnerCurrency(), "USD");
        form.getEditVolume().setText("0.75");
        form.getEditAlcoholStrength().setText("11.5");
        form.getEditSugar().setText("30");
        form.getEditAcidity().setText("8.5");
        form.getBarRating().setRating(4f);
        form.getEditNote().setText("with fish");
        form.getNumberMinAge().setCurrent(2);
        form.getNumberBestAge().setCurrent(5);
        form.getNumberMaxAge().setCurrent(10);
        form.getCheckFavourite().setChecked(true);
        // the supplier comes back from the supplier picker
        form.getTextSupplier().performClick();
        // The supplier text view starts the picker for a result, and the reply is fed back as if
        // the picker had returned the commercial cellar.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("de.obvolio.android.supplier_cellar", shop));

        // Saving opens a confirmation dialog, and only its positive button writes the storage and
        // finishes the form.
        shadowOf(form).clickMenuItem(R.id.save);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());

        // `onlyStorage` also asserts that exactly one non-empty storage exists in the default
        // cellar.
        CellarStorage s = onlyStorage(CellarUtil.getDefaultCellar(app));
        assertEquals("Riesling Kabinett", s.getName());
        assertEquals("4006381333931", s.getScancode());
        // The format is not entered on the form; the saved storage carries EAN_13 for this
        // 13-digit code.
        assertEquals("EAN_13", s.getScancodeFormat());
        assertEquals("Germany", s.getCountry());
        assertEquals("Weingut Muster", s.getProducer());
        assertEquals("Mosel", s.getRegion());
        assertEquals("Qualitätswein", s.getAppellation());
        assertEquals("Rack 1", s.getLocation());
        assertEquals("White", s.getType());
        assertEquals("Riesling", s.getVarietal());
        assertEquals(2018, s.getVintage());
        assertEquals(6, s.getInitialStorageCount());
        assertEquals(5, s.getCurrentStorageCount());
        assertEquals("2020-05-17", new java.text.SimpleDateFormat("yyyy-MM-dd").format(s.getStored()));
        assertEquals(12.5, s.getPrice(), 0.001);
        assertEquals("USD", s.getCurrency());
        assertEquals(0.75, s.getVolume(), 0.001);
        assertEquals(11.5, s.getAlcoholStrength(), 0.001);
        assertEquals(30, s.getSugar(), 0.001);
        assertEquals(8.5, s.getAcidity(), 0.001);
        assertEquals(4f, s.getRating(), 0.001);
        assertEquals("with fish", s.getNote());
        assertEquals(2, s.getMinAge());
        assertEquals(5, s.getBestAge());
        assertEquals(10, s.getMaxAge());
        // The checked favourite box is stored as the integer 1.
        assertEquals(1, s.getFavourite());
        assertEquals(shop.getId(), s.getSupplierCellar().getId());
        // A storage created through the form has exactly one audit entry, with action 200.
        assertEquals(List.of(200), actions(s));

        // No request object is passed because the form was started without a result; returning
        // still resumes the main screen, and the list reloads.
        comeBack(null, form);
        assertEquals(List.of("Riesling Kabinett"), listNames());
    }

    @Test
    public void storageFormHidesTheFieldsTurnedOffInSettings() {
        // Each field has its own boolean preference; false hides that field on the form.
        for (String field : new String[] {"sugar", "acidity", "rating", "note", "region", "appellation", "best_age"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("de.obvolio.android.use_editfield_" + field, false).commit();
        }
        start();
        main.findViewById(R.id.fab).performClick();
        NewStorageActivity form = open(shadowOf(main).getNextStartedActivity(), NewStorageActivity.class);
        // Turning off `best_age` is expected to hide both the best-age and the min-age layouts.
        for (int id : new int[] {R.id.storage_sugar, R.id.lbl_storage_sugar, R.id.storage_acidity,
                R.id.lbl_storage_acidity, R.id.storage_rating, R.id.lbl_storage_rating, R.id.storage_note,
                R.id.lbl_storage_note, R.id.storage_region, R.id.lbl_storage_region, R.id.storage_appellation,
                R.id.lbl_storage_appellation, R.id.lyt_storage_best_age, R.id.lyt_storage_min_age}) {
            // The view's resource name is the failure message, so a failing run names the field
            // that stayed visible.
            assertEquals(form.getResources().getResourceEntryName(id), View.GONE, form.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, form.getEditName().getVisibility());
        assertEquals(View.VISIBLE, form.getEditLocation().getVisibility());
    }

    @Test
    public void editFromListContextMenuUpdatesTheStorage() {
        // Seeding goes straight through `DBAdapter`, so the storage starts with no audit entries,
        // as the later withdraw tests confirm.
        CellarStorage old = seed("Old name", "Rack 1", 6);
        start();
        openList();
        contextMenu("Old name", R.id.edit_storage);
        EditStorageActivity form = open(shadowOf(main).getNextStartedActivity(), EditStorageActivity.class);
        // The edit form opens already filled with the stored values.
        assertEquals("Old name", form.getEditName().getText().toString());
        assertEquals(6, form.getNumberInitialCount().getCurrent());

        form.getEditName().setText("New name");
        form.getNumberCurrentCount().setCurrent(4);
        shadowOf(form).clickMenuItem(R.id.save);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        CellarStorage s = service.getStorage(old.getId());
        assertEquals("New name", s.getName());
        // Editing keeps the row's uuid, so its audit history stays attached.
        assertEquals(old.getUuid(), s.getUuid());
        assertEquals(4, s.getCurrentStorageCount());
        assertEquals("Rack 1", s.getLocation());
        // The only entry is the edit (201), because the seeded row had none.
        assertEquals(List.of(201), actions(s));
        comeBack(null, form);
        assertEquals(List.of("New name"), listNames());
    }

    @Test
    public void withdrawFromListWritesCountNoteAndAudit() {
        CellarStorage w = seed("Merlot", "Rack 1", 6);
        start();
        openList();
        // transfer is offered only when there is another cellar
        assertFalse(contextMenu("Merlot", R.id.withdraw_storage).contains(R.id.transfer_storage));
        // Withdraw is started for a result with request code 3; `comeBack` later hands that result
        // to the main screen.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, req.requestCode);
        WithdrawStorageActivity dialog = open(req.intent, WithdrawStorageActivity.class);
        Spinner count = dialog.findViewById(R.id.count);
        // The count spinner offers one entry per bottle still stored, which is six here.
        assertEquals(6, count.getCount());
        select(count, "2");
        ((android.widget.EditText) dialog.findViewById(R.id.note)).setText("dinner with friends");
        dialog.findViewById(R.id.button_ok).performClick();
        comeBack(req, dialog);

        // Six seeded minus two withdrawn leaves 4.
        assertEquals(4, service.getStorage(w.getId()).getCurrentStorageCount());
        // The seeded row has no other entries, so the first entry is the withdrawal.
        AuditEntry withdrawal = service.getAllAuditEntriesByObject(w.getUuid()).get(0);
        assertEquals(203, withdrawal.getAction());
        assertEquals("dinner with friends", withdrawal.getTextValue());
        // The long value records how many bottles were withdrawn, and the text value holds the
        // note.
        assertEquals(2, withdrawal.getLongValue());
        assertEquals(4, listed("Merlot").getCurrentStorageCount());
    }

    @Test
    public void stockUpFromShowStorageAddsTheNewVintage() {
        CellarStorage old = seed("Chianti", "Rack 1", 6);
        // Five of six are withdrawn first, so the source keeps 1 bottle and its 2015 vintage.
        service.withdrawStorage(old, "", 5);
        start();
        openList();
        ShowStorageActivity show = showStorage("Chianti");
        shadowOf(show).clickMenuItem(R.id.stockup_storage);
        ShadowActivity.IntentForResult req = shadowOf(show).getNextStartedActivityForResult();
        // back hands no intent back
        shadowOf(show).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, the toast is the cancelled message formatted with an empty argument.
        assertEquals(show.getString(R.string.msg_storage_stockedup_cancelled, ""), ShadowToast.getTextOfLatestToast());
        // The stock-up dialog is built from the same request intent so that its result can be
        // replayed to the storage screen.
        StockupWineActivity dialog = Robolectric.buildActivity(StockupWineActivity.class, req.intent).setup().get();
        select(dialog.findViewById(R.id.vintage), "2021");
        select(dialog.findViewById(R.id.count), "12");
        dialog.findViewById(R.id.button_ok).performClick();
        // The dialog's result is forwarded to the storage screen, which creates the new storage.
        shadowOf(show).receiveResult(req.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The storage screen is finished by hand so that `comeBack` can assert it is finishing.
        show.finish();
        comeBack(null, show);

        List<CellarStorage> all = service.getNonEmptyStorages(CellarUtil.getDefaultCellar(app));
        assertEquals(2, all.size());
        // The storage whose id differs from the seeded one is the new one.
        CellarStorage added = all.stream().filter(s -> s.getId() != old.getId()).findFirst().get();
        assertEquals("Chianti", added.getName());
        assertEquals(2021, added.getVintage());
        assertEquals(12, added.getInitialStorageCount());
        assertEquals(12, added.getCurrentStorageCount());
        assertNotEquals(old.getUuid(), added.getUuid());
        assertEquals(List.of(200), actions(added));
        // Stocking up adds a new row and leaves the old one at 1 bottle with vintage 2015.
        assertEquals(1, service.getStorage(old.getId()).getCurrentStorageCount());
        assertEquals(2015, service.getStorage(old.getId()).getVintage());
        assertEquals(2, listNames().size());
    }

    @Test
    public void relocateFromListMovesBottlesIntoAChildStorage() {
        CellarStorage source = seed("Rioja", "Rack 1", 6);
        // Withdrawing 2 of 6 leaves 4 bottles to relocate.
        service.withdrawStorage(source, "", 2);
        // A second storage on Rack 2 supplies a location to move to; the spinner offers only Rack
        // 2, not the source's own Rack 1.
        seed("Cava", "Rack 2", 1);
        start();
        openList();
        contextMenu("Rioja", R.id.relocate_storage);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        RelocateStorageActivity dialog = open(req.intent, RelocateStorageActivity.class);
        Spinner location = dialog.findViewById(R.id.location);
        assertEquals("Rack 2", location.getSelectedItem());
        assertEquals(1, location.getCount());
        // no more than the bottles left can be moved
        Spinner count = dialog.findViewById(R.id.count);
        // The count spinner has 4 entries, one per remaining bottle, and preselects the maximum.
        assertEquals(4, count.getCount());
        assertEquals("4", count.getSelectedItem());
        select(count, "2");
        dialog.findViewById(R.id.button_ok).performClick();
        // Moving 2 of the 4 leaves the source at 2 and creates a child with 2.
        comeBack(req, dialog);

        assertEquals(2, service.getStorage(source.getId()).getCurrentStorageCount());
        AuditEntry move = service.getAllAuditEntriesByObject(source.getUuid()).stream()
                .filter(e -> e.getAction() == 204).findFirst().get();
        assertEquals("Rack 2", move.getTextValue());
        assertEquals(2, move.getLongValue());
        CellarStorage child = service.getNonEmptyStorages(CellarUtil.getDefaultCellar(app)).stream()
                .filter(s -> source.getUuid().equals(s.getParentUuid())).findFirst().get();
        assertEquals("Rioja", child.getName());
        assertEquals("Rack 2", child.getLocation());
        assertEquals(2, child.getInitialStorageCount());
        assertEquals(2, child.getCurrentStorageCount());
        // Sorted because the list order is not fixed; Rioja appears twice, once for the source and
        // once for the child.
        assertEquals(List.of("Cava", "Rioja", "Rioja"), listNames().stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void transferFromListMovesIntoAnotherPrivateCellar() {
        // A second cellar must exist, or the transfer entry is missing from the context menu.
        Cellar second = service.createCellar(new Cellar("Second cellar"));
        CellarStorage s = seed("Barolo", "Rack 1", 3);
        start();
        openList();
        contextMenu("Barolo", R.id.transfer_storage);
        TransferStorageActivity transfer = open(shadowOf(main).getNextStartedActivity(), TransferStorageActivity.class);
        clickCellar(transfer, "Second cellar");
        // Picking a cellar finishes the transfer screen at once, with no confirmation step.
        assertTrue(transfer.isFinishing());
        comeBack(null, transfer);

        CellarStorage moved = service.getStorage(s.getId());
        // Between private cellars the same row moves: its id and uuid stay the same and only its
        // cellar changes.
        assertEquals(second.getId(), moved.getCellar().getId());
        assertEquals(s.getUuid(), moved.getUuid());
        assertEquals(1, service.getNonEmptyStorages(second).size());
        // The list shows only the default cellar, which is now empty.
        assertEquals(List.of(), listNames());
    }

    @Test
    public void copyFromListAddsASecondStorage() {
        CellarStorage s = seed("Rosé", "Rack 1", 2);
        start();
        openList();
        // Copy runs straight from the context menu without opening a screen.
        contextMenu("Rosé", R.id.copy_storage);

        List<CellarStorage> all = service.getNonEmptyStorages(CellarUtil.getDefaultCellar(app));
        assertEquals(2, all.size());
        CellarStorage copy = all.stream().filter(c -> c.getId() != s.getId()).findFirst().get();
        assertEquals("Rosé", copy.getName());
        assertEquals(2, copy.getCurrentStorageCount());
        // The copy gets its own uuid and a single 200 entry, separate from the original's history.
        assertNotEquals(s.getUuid(), copy.getUuid());
        assertEquals(List.of(200), actions(copy));
        assertEquals(List.of("Rosé", "Rosé"), listNames());
    }

    @Test
    public void duplicateFromShowStorageAddsASecondStorage() {
        seed("Sekt", "Rack 1", 2);
        start();
        openList();
        ShowStorageActivity show = showStorage("Sekt");
        shadowOf(show).clickMenuItem(R.id.duplicate_storage);
        // The toast text is the copied message filled with the storage name.
        assertEquals(show.getString(R.string.msg_storage_copied, "Sekt"), ShadowToast.getTextOfLatestToast());
        show.finish();
        comeBack(null, show);
        assertEquals(List.of("Sekt", "Sekt"), listNames());
    }

    @Test
    public void deleteFromListAsksThenDeletes() {
        CellarStorage s = seed("Port", "Rack 1", 1);
        seed("Sherry", "Rack 1", 1);
        start();
        openList();
        contextMenu("Port", R.id.delete_storage);
        // turning the device keeps the storage to delete and the list to reload
        main = controller.recreate().get();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Delete only marks the row deleted; `getStorage` still returns it, and the audit gains
        // action 202.
        assertTrue(service.getStorage(s.getId()).isDeleted());
        assertEquals(List.of(202), actions(s));
        assertEquals(List.of("Sherry"), listNames());
    }

    @Test
    public void deleteFromShowStorageAsksThenDeletesAndCloses() {
        CellarStorage s = seed("Madeira", "Rack 1", 1);
        start();
        openList();
        ShowStorageActivity show = showStorage("Madeira");
        shadowOf(show).clickMenuItem(R.id.delete_storage);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(show.isFinishing());
        // The storage screen finishes with RESULT_OK, which is what lets the list drop the deleted
        // storage after return.
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
        assertTrue(service.getStorage(s.getId()).isDeleted());
        assertEquals(List.of(202), actions(s));
        comeBack(null, show);
        assertEquals(List.of(), listNames());
    }

    @Test
    public void favouriteFromShowStorageTogglesOnAndOff() {
        CellarStorage s = seed("Tokaji", "Rack 1", 1);
        start();
        openList();
        ShowStorageActivity show = showStorage("Tokaji");
        View star = show.findViewById(R.id.storage_favourite);
        // The star view follows the favourite flag: hidden at 0 and visible at 1.
        assertEquals(View.GONE, star.getVisibility());

        shadowOf(show).clickMenuItem(R.id.favourite_storage);
        assertEquals(1, service.getStorage(s.getId()).getFavourite());
        assertEquals(View.VISIBLE, star.getVisibility());
        // Each toggle is recorded as an update (201); after the first toggle there is exactly one
        // entry.
        assertEquals(List.of(201), actions(s));

        shadowOf(show).clickMenuItem(R.id.favourite_storage);
        assertEquals(0, service.getStorage(s.getId()).getFavourite());
        assertEquals(View.GONE, star.getVisibility());
        // A third toggle sets the flag back to 1, and the reloaded list shows that state.
        shadowOf(show).clickMenuItem(R.id.favourite_storage);
        show.finish();
        comeBack(null, show);
        assertEquals(1, listed("Tokaji").getFavourite());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void withdrawingTheLastBottlesEmptiesTheStorageAndRefusesMore() {
        CellarStorage s = seed("Sancerre", "Rack 1", 3);
        // Withdrawing more than is stored (4 of 3) or zero bottles is refused, leaving the count
        // and the audit untouched.
        assertFalse(service.withdrawStorage(s, "", 4));
        assertFalse(service.withdrawStorage(s, "", 0));
        assertEquals(3, service.getStorage(s.getId()).getCurrentStorageCount());
        assertEquals(List.of(), actions(s));

        start();
        openList();
        contextMenu("Sancerre", R.id.withdraw_storage);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        WithdrawStorageActivity dialog = open(req.intent, WithdrawStorageActivity.class);
        // Choosing all 3 bottles empties the storage.
        select(dialog.findViewById(R.id.count), "3");
        dialog.findViewById(R.id.button_ok).performClick();
        comeBack(req, dialog);

        CellarStorage empty = service.getStorage(s.getId());
        assertEquals(0, empty.getCurrentStorageCount());
        // The initial count keeps the original 3, so an empty storage still shows how many it
        // started with.
        assertEquals(3, empty.getInitialStorageCount());
        // An empty storage moves from the non-empty list to `getEmptyStorages`.
        assertTrue(service.getEmptyStorages().stream().anyMatch(e -> e.getId() == s.getId()));
        assertEquals(List.of(), listNames());
        // the empty-tab reminder
        assertEquals(main.getString(R.string.empty_tab_reminder_title),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void relocateAndStockUpKeepTheCountsApart() {
        CellarStorage source = seed("Soave", "Rack 1", 5);
        // Relocating 6 from a storage holding 5 returns null and changes nothing.
        assertEquals(null, service.relocateStorage(source, "Rack 9", 6));
        assertEquals(5, service.getStorage(source.getId()).getCurrentStorageCount());

        // Moving all 5 leaves the source at 0 and puts 5 in the child.
        CellarStorage child = service.relocateStorage(source, "Rack 9", 5);
        assertEquals(0, service.getStorage(source.getId()).getCurrentStorageCount());
        assertEquals(5, service.getStorage(child.getId()).getCurrentStorageCount());

        // Stocking up works even from an emptied source; the new row takes the source's Rack 1 and
        // the source stays at 0.
        CellarStorage fresh = service.stockupWine(service.getStorage(source.getId()), 2022, 3);
        assertEquals(3, service.getStorage(fresh.getId()).getCurrentStorageCount());
        assertEquals("Rack 1", service.getStorage(fresh.getId()).getLocation());
        assertEquals(0, service.getStorage(source.getId()).getCurrentStorageCount());
    }

    @Test
    public void transferCopiesFromACommercialCellarAndRefusesIntoOne() {
        Cellar shop = commercialCellar("Wine shop");
        Cellar second = service.createCellar(new Cellar("Second cellar"));
        CellarStorage offer = seed("Offer", "", 12);
        // The offer is re-homed into the commercial cellar through the service so that it becomes
        // a commercial offer.
        offer.setCellar(shop);
        assertTrue(service.updateCellarStorage(offer));
        CellarStorage own = seed("Own", "Rack 1", 2);

        // commercial -> private: copied, the offer stays
        TransferStorageActivity transfer = transfer(offer);
        clickCellar(transfer, "Second cellar");
        // From a commercial cellar the offer is copied: the original stays in the shop, and the
        // copy gets its own 200 entry.
        assertEquals(shop.getId(), service.getStorage(offer.getId()).getCellar().getId());
        CellarStorage copy = service.getNonEmptyStorages(second).get(0);
        assertEquals("Offer", copy.getName());
        assertEquals(List.of(200), actions(copy));

        // private -> commercial: refused
        transfer = transfer(own);
        clickCellar(transfer, "Wine shop");
        // A transfer into a commercial cellar is refused with a toast; the storage stays in the
        // default cellar and the shop still holds only the offer.
        assertEquals(transfer.getString(R.string.msg_storage_copied_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals(CellarUtil.getDefaultCellar(app).getId(), service.getStorage(own.getId()).getCellar().getId());
        assertEquals(1, service.getNonEmptyStorages(shop).size());
        assertTrue(transfer.isFinishing());
    }

    // ---- helpers ----

    private void start() {
        // Stores the controller and its activity for the helpers; every UI test must call this
        // first.
        controller = TestApp.startMain();
        main = controller.get();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as list reloads and click handlers,
        // before the test reads their results.
        ShadowLooper.idleMainLooper();
    }

    private CellarStorage seed(String name, String location, int count) {
        // Every seeded storage is from Italy, vintage 2015, with the initial and current counts
        // equal.
        CellarStorage s = new CellarStorage(name, "Italy", 2015);
        s.setCellar(CellarUtil.getDefaultCellar(app));
        s.setLocation(location);
        s.setInitialStorageCount(count);
        s.setCurrentStorageCount(count);
        // Inserted through the database adapter under this test's tag, bypassing the service, so
        // no audit entry is written.
        DBAdapter db = DBAdapter.getInstance();
        db.open("StorageJobsTest");
        db.insertStorage(s);
        db.close("StorageJobsTest");
        return s;
    }

    private Cellar commercialCellar(String name) {
        Owner owner = new Owner();
        owner.setName(name);
        Cellar cellar = new Cellar(name);
        // The owner and the COMMERCIAL type mark the cellar as a supplier; it is created through
        // `createSupplierCellar`.
        cellar.setType(Cellar.CellarType.COMMERCIAL);
        cellar.setOwner(owner);
        return service.createSupplierCellar(cellar);
    }

    private CellarStorage onlyStorage(Cellar cellar) {
        List<CellarStorage> all = service.getNonEmptyStorages(cellar);
        assertEquals(1, all.size());
        return all.get(0);
    }

    private List<Integer> actions(CellarStorage s) {
        // Audit actions for the storage's uuid, kept in the order the service returns them.
        return service.getAllAuditEntriesByObject(s.getUuid()).stream().map(AuditEntry::getAction).collect(Collectors.toList());
    }

    /** Opens the storage list tab and returns its list. */
    private RecyclerView openList() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab index 1 is the storage list; idling lets the tab's fragment attach and load.
        tabs.getTabAt(1).select();
        idle();
        return list();
    }

    private RecyclerView list() {
        // Goes from the primary navigation fragment to its first child, which holds the tab
        // fragments.
        Fragment tabs = main.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getFragments().get(0);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Several cellar fragments can exist at once; only the resumed one is the visible tab.
            if (f instanceof CellarFragment && f.isResumed()) {
                return f.requireView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("storage list tab not shown");
    }

    private List<CellarStorage> listed() {
        // Idles first so that a pending reload has reached the adapter before the list is read.
        idle();
        return ((RecyclerStorageAdapter) list().getAdapter()).getStorages();
    }

    private List<String> listNames() {
        return listed().stream().map(CellarStorage::getName).collect(Collectors.toList());
    }

    private CellarStorage listed(String name) {
        return listed().stream().filter(s -> name.equals(s.getName())).findFirst().get();
    }

    private View listItem(String name) {
        RecyclerView list = list();
        // The position comes from the adapter's list; the view holder is only found if that row
        // has been laid out.
        int position = listed().indexOf(listed(name));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the storage in the list, picks the context menu entry and returns the entries shown. */
    private List<Integer> contextMenu(String name, int itemId) {
        // The long press must be handled, and it shows the context menu as an alert dialog of menu
        // items.
        assertTrue(listItem(name).performLongClick());
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            shown.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        // Fails with the entry's resource name when the requested entry is not offered.
        assertTrue(main.getResources().getResourceEntryName(itemId), shown.contains(itemId));
        shadowOf(menu).clickOnItem(shown.indexOf(itemId));
        idle();
        // Returns every offered entry id so that tests can check what was hidden.
        return shown;
    }

    /** Taps the storage in the list and opens the storage screen. */
    private ShowStorageActivity showStorage(String name) {
        // A single tap starts the storage screen with a plain `startActivity`.
        listItem(name).performClick();
        return open(shadowOf(main).getNextStartedActivity(), ShowStorageActivity.class);
    }

    /** Opens the activity the main screen started; the main screen goes to the background. */
    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // Checks that the intent targets the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The main screen is paused and stopped so that its later restart and resume follow the
        // real lifecycle.
        controller.pause().stop();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Returns to the main screen, handing it the result of the activity it started for one. */
    private void comeBack(ShadowActivity.IntentForResult request, Activity child) {
        // The child must have finished, as it would before the system returns to the main screen.
        assertTrue(child.isFinishing());
        controller.restart().start();
        if (request != null) {
            // The result is delivered after start but before resume, matching the order in which
            // `onActivityResult` reaches a returning activity.
            shadowOf(main).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        // Resuming lets the main screen reload its list, and idling lets that reload land.
        controller.resume();
        idle();
    }

    private static void select(Spinner spinner, String value) {
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) spinner.getAdapter()).getPosition(value);
        assertTrue(value, position >= 0);
        spinner.setSelection(position);
    }

    private static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens may show either the platform dialog or the AndroidX one, so the button is looked
        // up on whichever class is current.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    private TransferStorageActivity transfer(CellarStorage storage) {
        // The transfer screen reads the storage id from this extra.
        Intent intent = new Intent(app, TransferStorageActivity.class).putExtra("de.obvolio.android.id", storage.getId());
        return Robolectric.buildActivity(TransferStorageActivity.class, intent).setup().get();
    }

    private static void clickCellar(TransferStorageActivity transfer, String name) {
        ListView cellars = transfer.findViewById(R.id.cellar_list_view);
        for (int i = 0; i < cellars.getAdapter().getCount(); i++) {
            // Rows are matched by their `CellarInfo` name; clicking with a null view is enough for
            // the item-click listener.
            if (name.equals(((CellarInfo) cellars.getAdapter().getItem(i)).getName())) {
                cellars.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row carries the given name.
        fail("no cellar " + name);
    }
}
