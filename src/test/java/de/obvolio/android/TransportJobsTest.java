/*
 * Tests cellar archive transport under Robolectric. Exports run from MainActivity's menu. Imports
 * run from the import dialog or from ImportCellarActivity opened with VIEW and SEND intents.
 * Archives are shared and deleted from ImportCellarActivity's list, and each result is checked in
 * its notification. Archive files are written straight into the app's files dir under
 * keller-meister names, as the exports are. The helpers drive the UI, and await idles the main
 * looper until background work posts a notification or finishes the activity. exportAndImportAgain
 * keeps the audit trail it reads in the field withdrawal, which the ZIP test compares after the
 * reimport.
 */
package de.obvolio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;

/**
 * Jobs 29-33, 47 and 49: export, import, share and delete cellar archives and their result
 * notifications; on SDK 35 neither export nor import asks for a storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportJobsTest {

    /**
     * Each test gets a fresh application, and all file paths below resolve against its files dir.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Keeps an earlier test's default cellar from deciding where imports land.
        CellarUtil.resetDefaultCellar(app);
        // FileProvider keeps the roots of the first test's files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The private static cache must be made accessible and emptied, so that content Uris built
        // below resolve against this test's files dir.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void exportZipAndImportItAgainGivesTheSameCellar() throws Exception {
        // Position 1 exports a ZIP, which carries the label images with the storages.
        List<CellarStorage> before = exportAndImportAgain(1);
        CellarStorage riesling = new StorageService(app).getStorage(before.get(0).getId());
        // The front label comes back as {1, 2, 3} and the back as {4, 5}, the bytes seed wrote
        // before their files were deleted.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(app.getFilesDir(), riesling.getLabel()).toPath()));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(new File(app.getFilesDir(), riesling.getLabelBack()).toPath()));
        // Both lists have their ids zeroed by audit, so the withdrawal's entries must survive the
        // reimport unchanged.
        assertEquals(withdrawal, audit(riesling.getUuid()));
    }

    @Test
    public void exportCsvAndImportItAgainGivesTheSameStorages() throws Exception {
        // Position 0 exports CSV; the shared round trip leaves label fields out of its comparison.
        exportAndImportAgain(0);
    }

    @Test
    public void importDialogListsArchivesAndImportsWinWein() throws Exception {
        MainActivity main = TestApp.startMain().get();
        Cellar cellar = new StorageService(main).createCellar(new Cellar("Keller Ost"));
        CellarUtil.saveDefaultCellar(main, cellar);
        // the note is Base64 of ISO-8859-1 bytes
        String note = java.util.Base64.getEncoder().encodeToString("S\u00fc\u00df".getBytes(StandardCharsets.ISO_8859_1));
        // The file names no cellar, so the dialog row shows the default cellar saved above.
        write("keller-meister-ww.wwi", ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<WWI><Wine name=\"Sp\u00e4tlese\" timestamp=\"01.02.2020 10:00:00\"><vintage>2015</vintage><country>GER</country>"
                + "<bottle-size>75cl</bottle-size><drinkto>2025</drinkto><currentStorageCount>6</currentStorageCount>"
                + "<note>" + note + "</note></Wine></WWI>").getBytes(StandardCharsets.ISO_8859_1));

        shadowOf(main).clickMenuItem(R.id.import_cellar);
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter's items are ArchiveInfo objects, read before anything is imported.
        ArchiveInfo info = (ArchiveInfo) list.getAdapter().getItem(0);
        assertEquals(1, info.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Keller Ost", ((TextView) row.findViewById(R.id.cellar_info)).getText().toString());
        assertEquals("keller-meister-ww.wwi", ((TextView) row.findViewById(R.id.path)).getText().toString());
        assertEquals(app.getString(R.string.msg_cellar_import_count, 1), ((TextView) row.findViewById(R.id.count)).getText().toString());
        // The archive's creation time comes from the wine's timestamp in dd.MM.yyyy HH:mm:ss form.
        assertEquals(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse("01.02.2020 10:00:00"), info.getCreated());
        shadowOf(list).performItemClick(0);
        // The import runs in the background, and its notification marks the end.
        await(() -> shadowOf(notifications()).getNotification(R.string.title_import_cellar) != null);

        assertNotification(R.string.title_import_cellar, main.getString(R.string.msg_cellar_imported, 1, "Keller Ost"));
        assertEquals(cellar.getUuid(), CellarUtil.getDefaultCellar(main).getUuid());
        CellarStorage wine = storageNamed("Sp\u00e4tlese");
        assertEquals(cellar.getId(), wine.getCellar().getId());
        // The code GER is stored as "Deutschland".
        assertEquals("Deutschland", wine.getCountry());
        // Drink-to 2025 minus vintage 2015 gives a maximum age of 10.
        assertEquals(10, wine.getMaxAge());
        // A bottle size of 75cl gives a volume of 0.75.
        assertEquals(0.75, wine.getVolume(), 0.001);
        // The note is Base64-decoded and read as ISO-8859-1, giving "Süß" again.
        assertEquals("S\u00fc\u00df", wine.getNote());
    }

    @Test
    public void csvImportDetectsEachDialectByItsHeader() throws Exception {
        MainActivity main = TestApp.startMain().get();
        // Each pair is a header and one row. The headers differ per dialect, down to quoted names
        // with trailing spaces.
        String[][] dialects = {
                {"Name,Vintage,Producer,Country,Cellar name", "Own,2011,P1,France,Keller Ost"},
                {"wine,year,producer,country,quantity", "WinePlus,2012,P2,Italy,3"},
                {"nom,annee,nomvigneron,pays,nbEnCave", "MeinKeller,2013,P3,Spain,4"},
                {"\"Name \",\"Year \",\"Producer \",\"Country \",\"Nb bottles \"", "WineCellar,2014,P4,Chile,5"},
                {"W_Name,W_Jahrgang,W_Erzeuger,\"W_LandID \",W_Bestand", "WinWein,2015,P5,Austria,6"}};
        for (String[] csv : dialects) {
            // The same file is overwritten in each round, so only the header tells the dialects
            // apart.
            File file = new File(app.getFilesDir(), "dialect.csv");
            // Rows end in CRLF.
            Files.write(file.toPath(), (csv[0] + "\r\n" + csv[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            String[] row = csv[1].split(",");
            // The info scan must already count the one row before the import.
            assertEquals(1, CellarUtil.getInfoFromCsvFile(main, file.getPath()).getCount());
            assertEquals(1, CellarUtil.importFromCsvFile(main, file.getPath(), new ProgressDialog(main)).size());
            CellarStorage storage = storageNamed(row[0]);
            // The wine name is the assertion message, so a failure shows which dialect broke.
            assertEquals(row[0], Integer.parseInt(row[1]), storage.getVintage());
            assertEquals(row[0], row[2], storage.getProducer());
            assertEquals(row[0], row[3], storage.getCountry());
        }
    }

    @Test
    public void csvRowNamingAStoredCellarKeepsWhatTheRowLeavesOut() throws Exception {
        StorageService sts = new StorageService(app);
        Owner alpha = new Owner();
        alpha.setName("Alpha");
        Cellar shop = new Cellar("Shop");
        // The cellar is stored with an owner and a geo_x before the CSV names it.
        shop.setOwner(sts.createOwner(alpha));
        shop.setGeo_x(7.5f);
        shop = sts.createCellar(shop);
        MainActivity main = TestApp.startMain().get();
        File file = write("shop.csv", csv("Barolo", "Shop"));
        // The row names "Shop" but carries no owner or coordinates.
        assertEquals(1, CellarUtil.importFromCsvFile(main, file.getPath(), new ProgressDialog(main)).size());
        Cellar stored = sts.getCellarById(shop.getId());
        // The storage joins the existing cellar, matched by uuid.
        assertEquals(shop.getUuid(), storageNamed("Barolo").getCellar().getUuid());
        // The owner and geo_x remain as stored, because the row has no values for them.
        assertEquals("Alpha", stored.getOwner().getName());
        assertEquals(7.5f, stored.getGeo_x(), 0f);
    }

    @Test
    public void importsFilesSentByAnotherApp() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("label1.jpg"));
            out.write(new byte[]{7, 8});
            out.putNextEntry(new ZipEntry("storages.xml"));
            // The storage refers to label1.jpg, which is written as its own entry ahead of
            // storages.xml.
            out.write(("<storages count=\"1\"><cellar name=\"Keller Sued\" stored=\"1600000000000\"><uuid>" + SUED + "</uuid>"
                    + "<storage name=\"Chianti\" stored=\"1600000000000\" modified=\"1600000000000\"><vintage>2018</vintage>"
                    + "<label>label1.jpg</label><country>Italy</country></storage></cellar></storages>").getBytes(StandardCharsets.UTF_8));
        }
        // Served as a content Uri through the app's FileProvider authority.
        Uri zipUri = provided(write("inbox.zip", zip.toByteArray()));
        importVia(new Intent(Intent.ACTION_VIEW, zipUri));
        CellarStorage chianti = storageNamed("Chianti");
        // The cellar keeps the uuid given in storages.xml.
        assertEquals(SUED, chianti.getCellar().getUuid());
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(app.getFilesDir(), chianti.getLabel()).toPath()));
        // Importing makes the imported cellar the default.
        assertEquals(SUED, CellarUtil.getDefaultCellar(app).getUuid());

        // a mail app's provider that types the attachment text/csv
        Robolectric.setupContentProvider(MailProvider.class, "mail");
        write("mail.csv", csv("Barolo", "Keller Nord"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/csv");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mail/mail.csv"));
        importVia(send);
        assertEquals("Keller Nord", storageNamed("Barolo").getCellar().getName());

        // A SEND intent with a file Uri and no type must still be accepted.
        importVia(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(write("old.csv", csv("Rioja", "Keller Nord")))));
        assertEquals("Keller Nord", storageNamed("Rioja").getCellar().getName());
        importVia(new Intent(Intent.ACTION_VIEW, Uri.fromFile(write("download.csv", csv("Tokaji", "Keller West")))));
        assertEquals("Keller West", storageNamed("Tokaji").getCellar().getName());
        // The last import, "Keller West", is now the default cellar.
        assertEquals("Keller West", CellarUtil.getDefaultCellar(app).getName());
    }

    @Test
    public void shareCellarSendsTheExportThroughTheFileProvider() throws Exception {
        MainActivity main = TestApp.startMain().get();
        byte[] content = csv("Barolo", "Keller Nord");
        // Named like an export so that the share list shows it as the only entry.
        write("keller-meister-1700000000000.csv", content);

        ImportCellarActivity share = openShareList(main);
        shadowOf((ListView) share.findViewById(R.id.export_list_view)).performItemClick(0);
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/csv", send.getType());
        assertEquals(app.getString(R.string.archive_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's FileProvider, not a raw file Uri.
        assertEquals("de.obvolio.android.provider", uri.getAuthority());
        // Reading through the content resolver returns the exact bytes written above.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(content, in.readAllBytes());
        }
        // The activity finishes once the send intent has started.
        assertTrue(share.isFinishing());
    }

    @Test
    public void deleteArchiveAsksFirstThenRemovesTheFile() throws Exception {
        MainActivity main = TestApp.startMain().get();
        // The test expects this older archive in the first row.
        File older = write("keller-meister-1600000000000.csv", csv("Barolo", "Keller Nord"));
        File newer = write("keller-meister-1700000000000.csv", csv("Tokaji", "Keller West"));

        ImportCellarActivity share = openShareList(main);
        ListView list = share.findViewById(R.id.export_list_view);
        ShadowLooper.idleMainLooper();
        // A long-press on the first row opens the maintenance menu as a dialog.
        list.showContextMenuForChild(list.getChildAt(0));
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(app.getString(R.string.menu_archive_maintain), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // The first menu entry deletes. It only asks for confirmation, so the file is still there
        // at the next check.
        shadowOf(menu).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(older.exists());
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.delete_archive_title), shadowOf(confirm).getMessage().toString());
        // Only the positive button removes the file. The list then drops it, leaving the newer
        // archive as its only row.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void filesOfAnotherTypeEndInTheFailureMessages() throws Exception {
        MainActivity main = TestApp.startMain().get();
        // Bytes that are not a ZIP, so the dialog has no archive to list and shows a message
        // instead.
        write("keller-meister-photo.zip", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10});
        shadowOf(main).clickMenuItem(R.id.import_cellar);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.msg_cellar_export_not_available), message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // the archive is gone when it is tapped
        File gone = write("keller-meister-1700000000000.csv", csv("Barolo", "Keller Nord"));
        shadowOf(main).clickMenuItem(R.id.import_cellar);
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, list.getAdapter().getCount());
        // Deleted after it was listed, so the tap meets a missing file and the failure
        // notification follows.
        assertTrue(gone.delete());
        shadowOf(list).performItemClick(0);
        await(() -> shadowOf(notifications()).getNotification(R.string.title_import_cellar) != null);
        assertNotification(R.string.title_import_cellar, app.getString(R.string.msg_cellar_import_failed));

        // an image sent by another app is no archive, a web link no file
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, provided(write("photo.png", new byte[]{1})));
        ImportCellarActivity activity = Robolectric.buildActivity(ImportCellarActivity.class, send).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.export_list_view)).getAdapter().getCount());
        // A web link is not a file. The failure toast names its scheme, "https".
        Robolectric.buildActivity(ImportCellarActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a.zip"))).setup();
        assertEquals(app.getString(R.string.msg_cellar_import_failed_m1, "https"), ShadowToast.getTextOfLatestToast());
    }

    /** The audit trail of the seeded storage with labels, taken before the export. */
    private List<AuditEntry> withdrawal;

    /**
     * Exports the seeded cellar "Keller Ost" as CSV (0) or ZIP (1), installs the app afresh with
     * only the export file, imports it from the import dialog and compares the storages (labels
     * aside). Returns the storages as exported.
     */
    private List<CellarStorage> exportAndImportAgain(int type) throws Exception {
        // Creates and saves "Keller Ost" as the default cellar before seeding it.
        MainActivity main = TestApp.startMain().get();
        Cellar cellar = new StorageService(main).createCellar(new Cellar("Keller Ost"));
        CellarUtil.saveDefaultCellar(main, cellar);
        List<CellarStorage> before = seed(cellar);
        // Read before the export, so the comparison after the reimport uses the pre-export trail.
        withdrawal = audit(before.get(0).getUuid());
        // Mounts external storage for the export.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        File file = export(main, type);
        // The name is keller-meister, digits and the extension for the chosen type.
        assertTrue(file.getName().matches("keller-meister-\\d+\\." + (type == 0 ? "csv" : "zip")));
        // No permission request may happen on this SDK.
        assertNull(shadowOf(main).getLastRequestedPermission());
        // Exactly one export entry is audited against the cellar's uuid.
        assertEquals(1, auditCount(AuditEntry.ACTION_CELLAR_EXPORTED, cellar.getUuid()));
        // All three seeded storages are reported.
        assertNotification(R.string.title_export_cellar, main.getString(R.string.msg_cellar_exported, 3, "Keller Ost"));

        // a fresh install: empty database, no labels, only the export file
        main.finish();
        // Initialises the adapter, deletes the "cellar" database and initialises it again, so the
        // next start opens an empty database.
        DBAdapter.initializeInstance(app);
        app.deleteDatabase("cellar");
        DBAdapter.initializeInstance(app);
        // The labels are removed, so after the import they can only come from the archive.
        new File(app.getFilesDir(), "front.jpg").delete();
        new File(app.getFilesDir(), "back.jpg").delete();
        CellarUtil.resetDefaultCellar(app);

        main = TestApp.startMain().get();
        shadowOf(main).clickMenuItem(R.id.import_cellar);
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ArchiveInfo info = (ArchiveInfo) list.getAdapter().getItem(0);
        // The dialog reads the cellar name and count from the archive before importing.
        assertEquals("Keller Ost", info.getCellar().getName());
        assertEquals(3, info.getCount());
        shadowOf(list).performItemClick(0);
        await(() -> shadowOf(notifications()).getNotification(R.string.title_import_cellar) != null);

        assertNotification(R.string.title_import_cellar, main.getString(R.string.msg_cellar_imported, 3, "Keller Ost"));
        // The imported cellar keeps its uuid and becomes the default.
        assertEquals(cellar.getUuid(), CellarUtil.getDefaultCellar(main).getUuid());
        assertEquals(1, auditCount(AuditEntry.ACTION_CELLAR_IMPORTED, cellar.getUuid()));
        for (CellarStorage exported : before) {
            // The old ids are used to fetch each storage, so each must be found under its old id
            // after the import.
            CellarStorage again = new StorageService(main).getStorage(exported.getId());
            List<String> diff = CellarUtil.diff(exported, again);
            // Label fields are left out of the comparison.
            diff.removeIf(d -> d.startsWith("label"));
            assertEquals(exported.getName(), List.of(), diff);
            // The supplier owner's name is compared on its own, across the supplier cellar link.
            assertEquals(exported.getSupplierCellar().getOwner().getName(), again.getSupplierCellar().getOwner().getName());
        }
        return before;
    }

    /** Three storages in the cellar; the first has both labels, a supplier and a withdrawal. */
    private List<CellarStorage> seed(Cellar cellar) throws Exception {
        StorageService service = new StorageService(app);
        Owner owner = new Owner();
        owner.setName("Weinhaus Mayer");
        owner.setEmail("shop@example.org");
        Cellar supplier = new Cellar("Mayer shop");
        supplier.setType(Cellar.CellarType.COMMERCIAL);
        supplier.setOwner(service.createOwner(owner));
        // The supplier is a commercial cellar with its own owner, linked only to the first
        // storage.
        supplier = service.createSupplierCellar(supplier);
        write("front.jpg", new byte[]{1, 2, 3});
        write("back.jpg", new byte[]{4, 5});
        List<CellarStorage> storages = new ArrayList<>();
        // The third name holds quotes and a comma, so the CSV export has to escape it.
        String[] names = {"Riesling", "Merlot", "Cuvée \"Max\", Magnum"};
        for (int i = 0; i < names.length; i++) {
            CellarStorage s = new CellarStorage();
            s.setName(names[i]);
            s.setCellar(cellar);
            // For i = 0, 1, 2 this gives vintages 2015 to 2017 and prices 9.5, 10.5 and 11.5.
            s.setVintage(2015 + i);
            s.setCountry("Germany");
            s.setProducer("Weingut " + i);
            s.setInitialStorageCount(6);
            s.setCurrentStorageCount(6);
            s.setPrice(9.5 + i);
            s.setCurrency("EUR");
            s.setNote("Etikett \"alt\", note " + i);
            if (i == 0) {
                s.setLabel("front.jpg");
                s.setLabelBack("back.jpg");
                s.setSupplierCellar(supplier);
            }
            DBAdapter dba = DBAdapter.getInstance();
            dba.open("test");
            dba.insertStorage(s);
            dba.close("test");
            storages.add(s);
        }
        // Withdraws 2 bottles from the first storage, which writes the audit entries that
        // withdrawal later holds.
        assertTrue(service.withdrawStorage(storages.get(0), "Anna", 2));
        // Reloads the first storage so the returned list reflects the withdrawal.
        storages.set(0, service.getStorage(storages.get(0).getId()));
        return storages;
    }

    /** Runs the export menu item with list position 0 (CSV) or 1 (ZIP) and returns the file. */
    private File export(MainActivity main, int type) {
        shadowOf(main).clickMenuItem(R.id.export_cellar);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list position is the type: 0 for CSV, 1 for ZIP.
        shadowOf(dialog.getListView()).performItemClick(type);
        await(() -> shadowOf(notifications()).getNotification(R.string.title_export_cellar) != null);
        // Exactly one keller-meister file may exist, so callers must not write others before
        // exporting.
        File[] files = app.getFilesDir().listFiles((d, n) -> n.startsWith("keller-meister"));
        assertEquals(1, files.length);
        return files[0];
    }

    /** Serves files of the files dir as text/csv. */
    public static class MailProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/csv"; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last path segment is taken as a file name in the files dir and opened
            // read-only.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * A fixed uuid, so the test can check that the imported cellar keeps it.
     */
    private static final String SUED = "11111111-2222-3333-4444-555555555555";

    /** A CSV in the app's own dialect with one storage. */
    private static byte[] csv(String wine, String cellar) {
        // For example, csv("Barolo", "Shop") gives one Barolo row with vintage 2016, producer
        // Conterno and country Italy in cellar Shop, lines ending in CRLF.
        return ("Name,Vintage,Producer,Country,Cellar name\r\n" + wine + ",2016,Conterno,Italy," + cellar + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private File write(String name, byte[] content) throws Exception {
        // Writes into the files dir and returns the written file.
        return Files.write(new File(app.getFilesDir(), name).toPath(), content).toFile();
    }

    private Uri provided(File file) {
        return FileProvider.getUriForFile(app, "de.obvolio.android.provider", file);
    }

    /** Opens ImportCellarActivity with the intent, taps its only archive and waits for the import. */
    private void importVia(Intent intent) {
        ImportCellarActivity activity = Robolectric.buildActivity(ImportCellarActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.export_list_view);
        // The intent must yield exactly one archive before it is tapped.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The activity finishes when the import is done, which ends the wait.
        await(activity::isFinishing);
    }

    /** Drawer "maintain cellars", popup item share_cellar: opens the list of exports. */
    private ImportCellarActivity openShareList(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Opens the maintain-cellars entry of the drawer, which shows a popup menu.
        nav.getMenu().performIdentifierAction(R.id.nav_maintain_cellars, 0);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the share item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share_cellar));
        Intent started = shadowOf(main).getNextStartedActivity();
        // The started intent carries the share action, and it is replayed into a real
        // ImportCellarActivity.
        assertEquals("de.obvolio.android.SHARE_EXPORT", started.getAction());
        return Robolectric.buildActivity(ImportCellarActivity.class, started).setup().get();
    }

    private CellarStorage storageNamed(String name) {
        // get() throws when no storage has that name, which fails the test.
        return new StorageService(app).getAllStorages().stream().filter(s -> name.equals(s.getName())).findFirst().get();
    }

    private List<AuditEntry> audit(String uuid) {
        DBAdapter dba = DBAdapter.getInstance();
        dba.open("test");
        List<AuditEntry> list = dba.getAllAuditEntriesByObject(uuid);
        dba.close("test");
        // Ids are zeroed so that entries read from different database instances compare equal.
        list.forEach(entry -> entry.setId(0));
        return list;
    }

    private long auditCount(int action, String uuid) {
        // Counts the object's entries that have the given action.
        return audit(uuid).stream().filter(a -> a.getAction() == action).count();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private void assertNotification(int title, String text) {
        Notification n = shadowOf(notifications()).getNotification(title);
        // Each result notification must use this channel.
        assertEquals("de.obvolio.android.channel", n.getChannelId());
        assertEquals(app.getString(title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Lets AsyncTasks finish: idles the main looper until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds of idling and sleeping 20 ms. Unlike SyncJobsTest's version, there is
        // no final idle and no failure message.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and goes on polling.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
