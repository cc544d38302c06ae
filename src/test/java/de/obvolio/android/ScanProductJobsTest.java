/*
 * Drives the scan, product-lookup and barcode screens under Robolectric, with no real camera or
 * scanner involved. Activity results are passed from one activity to the next by hand. One
 * ProductServer runs for the whole class. Tests that wait on its answers poll with waitFor,
 * because those answers arrive on other threads. The helpers chain: openScanner fires the drawer's
 * scan entry, pickList feeds it a scan result and accepts the dialog that follows, and started
 * pops the next launched intent and checks its target class, so activities must be fetched in the
 * order the app starts them.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.mlkit.common.internal.CommonComponentRegistrar;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.mlkit.vision.barcode.common.Barcode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.product.ProductActivity;
import de.obvolio.android.product.ProductSelectActivity;
import de.obvolio.android.scanner.ScanActivity;
import de.obvolio.android.scanner.ShowScancodeActivity;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.ScancodeUtil;
import stub.ProductServer;

/**
 * Jobs 22 and 39-43: scanning from the drawer and in the storage form, product lookup and pick
 * list against the product database stand-in, and the barcode view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanProductJobsTest {

    /**
     * The tests expect the product server to know this code: a lookup yields a Riesling from
     * Mosel, 0.75 l, with a front label image under the server's images path.
     */
    private static final String CODE = "4260123450014";
    /**
     * The tests expect the server to reject this code: ProductActivity toasts a failure carrying
     * "404", and the pick list stays at its single empty row.
     */
    private static final String UNKNOWN = "4000000000000";

    private static ProductServer server;

    @BeforeClass
    public static void startProductServer() throws Exception {
        // on the port that de.obvolio.android.product_url (set in the pom) points the app at
        server = new ProductServer(18088);
        // Runs before any test, so lookups and pick lists reach a listening server instead of
        // failing to connect.
        server.start();
    }

    @AfterClass
    public static void stopProductServer() {
        // Stopping the server frees the port for any later test class that starts its own.
        server.stop();
    }

    @Test
    public void scanFromDrawerOpensSearchForStoragesWithTheCode() throws IllegalAccessException {
        // Only this test builds ScanActivity itself, so only this test needs ML Kit initialised;
        // the stored wine is what the later search is meant to find.
        startMlKit();
        storeWine(CODE);
        MainActivity main = TestApp.startMain().get();
        Intent scan = openScanner(main);
        // no scanner on this host: ScanActivity fails at once and hands back RESULT_CANCELED
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        // A successful scan result is injected into main by hand in place of the canceled one;
        // because a storage with CODE exists, main answers with a search for the code instead of
        // the create-storage dialog.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, scanned(CODE));
        Intent search = started(main, SearchActivity.class);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(CODE, search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void scanMissPicksProductFromDatabaseForNewStorage() {
        MainActivity main = TestApp.startMain().get();
        ProductSelectActivity select = pickList(main, CODE);
        ListView list = select.findViewById(R.id.product_list_view);
        // The list holds the empty entry at position 0 plus one product from the server, so
        // waiting for a count of 2 means the server's answer has arrived and position 1 is that
        // product.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ProductInformation found = (ProductInformation) list.getItemAtPosition(1);
        assertEquals("Mosel", found.getRegion());
        assertEquals("Riesling", found.getVarietal());
        assertEquals(0.75, found.getVolume(), 0.0);

        // Clicking the product sets the pick list's result; handing it to main by hand makes main
        // start NewStorageActivity, which is then built from that intent.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(main).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        NewStorageActivity form = Robolectric.buildActivity(NewStorageActivity.class,
                started(main, NewStorageActivity.class)).setup().get();
        assertEquals("Riesling Spätlese trocken", form.getEditName().getText().toString());
        assertEquals(CODE, form.getEditScancode().getText().toString());
        assertEquals("Riesling", form.getEditVarietal().getText().toString());
        assertFrontLabelFromUrl(form);
    }

    @Test
    public void scanInStorageFormLooksUpProductAndFillsEmptyFields() {
        NewStorageActivity form = openStorageForm(TestApp.startMain().get());
        // touch sends only an ACTION_UP event to the button, not a performClick, and the form then
        // starts ScanActivity for a result.
        touch(form.findViewById(R.id.scan_button));
        // The EAN_13 format text in the form comes from ScancodeUtil's mapping, applied in
        // scanned.
        shadowOf(form).receiveResult(started(form, ScanActivity.class), Activity.RESULT_OK, scanned(CODE));
        assertEquals(CODE, form.getEditScancode().getText().toString());
        assertEquals("EAN_13", form.getEditScancodeFormat().getText().toString());

        // After filling in the code, the form starts ProductActivity to look it up; the next
        // started intent must be that lookup.
        Intent lookup = started(form, ProductActivity.class);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, lookup).setup().get();
        TextView name = product.findViewById(R.id.tv_name);
        ImageView front = product.findViewById(R.id.iv_front_label);
        // Name and front image are filled by separate answers, so the test waits for both before
        // checking any field.
        waitFor(() -> name.length() > 0 && front.getDrawable() != null);
        assertEquals("Riesling Spätlese trocken", name.getText().toString());
        assertEquals("Weingut Sonnenhang", text(product, R.id.tv_brand));
        assertEquals("0.75", text(product, R.id.tv_volume));
        assertEquals("Germany", text(product, R.id.tv_country));

        // Accept sets ProductActivity's result; once it is passed back, the form takes over name,
        // producer and the label URL.
        shadowOf(product).clickMenuItem(R.id.accept);
        shadowOf(form).receiveResult(lookup, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());
        assertEquals("Riesling Spätlese trocken", form.getEditName().getText().toString());
        assertEquals("Weingut Sonnenhang", form.getEditProducer().getText().toString());
        assertFrontLabelFromUrl(form);
    }

    @Test
    public void unknownCodeFindsNoProduct() {
        MainActivity main = TestApp.startMain().get();
        NewStorageActivity form = openStorageForm(main);
        // The code is typed into the field directly, and the lookup button is touched instead of
        // scanning.
        form.getEditScancode().setText(UNKNOWN);
        touch(form.getButtonLookupProductInfo());
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                started(form, ProductActivity.class)).setup().get();
        // On a rejected code ProductActivity finishes by itself; the toast carries the server's
        // status text.
        waitFor(product::isFinishing);
        assertEquals(product.getString(R.string.msg_scan_failed, "404"), ShadowToast.getTextOfLatestToast());
        // without a code nothing is looked up, and accept still hands back what the form shows
        ProductActivity empty = Robolectric.buildActivity(ProductActivity.class).setup().get();
        shadowOf(empty).clickMenuItem(R.id.accept);
        assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());

        // the pick list after a scan miss keeps only its empty entry
        ProductSelectActivity select = pickList(main, UNKNOWN);
        // The pick list uses its own failure message, not ProductActivity's one with a status
        // code.
        String failed = select.getString(R.string.msg_scan_code_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((ListView) select.findViewById(R.id.product_list_view)).getCount());
    }

    @Test
    public void storageShowsItsBarcode() throws NotFoundException {
        storeWine(CODE);
        MainActivity main = TestApp.startMain().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab at index 1 is expected to be the nonempty filter; the looper is idled so the
        // selection and its pages settle before the fragment lookup.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.filter_nonempty), tabs.getTabAt(1).getText().toString());
        // Walks from the nav host through its primary navigation fragment to the pager's page,
        // which FragmentStateAdapter tags "f" plus the item id; here that id is the hashCode of
        // the PREF_SHOW_TAB_ALL key.
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main)
                .getChildFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().findFragmentByTag("f" + Constants.PREF_SHOW_TAB_ALL.hashCode());
        ((RecyclerView) tab.requireView().findViewById(R.id.list)).getChildAt(0).performClick();
        ShowStorageActivity show = Robolectric.buildActivity(ShowStorageActivity.class,
                started(main, ShowStorageActivity.class)).setup().get();
        show.findViewById(R.id.storage_scancode).performClick();
        ShowScancodeActivity barcode = Robolectric.buildActivity(ShowScancodeActivity.class,
                started(show, ShowScancodeActivity.class)).setup().get();
        // Only the top pixel row is read: an EAN-13 is made of vertical bars, so one row carries
        // the whole pattern and a 1-pixel-high luminance source is enough for ZXing to decode it.
        Bitmap bars = ((BitmapDrawable) ((ImageView) barcode.findViewById(R.id.storage_image)).getDrawable()).getBitmap();
        int[] row = new int[bars.getWidth()];
        bars.getPixels(row, 0, row.length, 0, 0, row.length, 1);
        Result read = new MultiFormatReader().decode(
                new BinaryBitmap(new GlobalHistogramBinarizer(new RGBLuminanceSource(row.length, 1, row))));
        assertEquals(CODE, read.getText());
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeFormat());
        // Besides the image, the screen shows the code and its format as plain text.
        assertEquals(CODE, text(barcode, R.id.storage_scancode));
        assertEquals("EAN_13", text(barcode, R.id.storage_scancode_format));

        // a hand-typed code that ZXing can't draw (wrong check digit) gets the failure toast
        Robolectric.buildActivity(ShowScancodeActivity.class, new Intent(show, ShowScancodeActivity.class)
                .putExtra("de.obvolio.android.scancode", "9123456001017")
                .putExtra("de.obvolio.android.scancode_format", "EAN_13")).setup();
        // The toast embeds ZXing's exception message in the scan-failed string.
        assertEquals(show.getString(R.string.msg_scan_failed, "Contents do not pass checksum"), ShadowToast.getTextOfLatestToast());
    }

    /** What ML Kit's startup provider does on a device, for this test's application (kept in a static). */
    private static void startMlKit() throws IllegalAccessException {
        // Each MlKitContext-typed field is cleared by reflection, so initialize creates a context
        // for this test's application rather than finding one left in the static from an earlier
        // test.
        for (Field instance : MlKitContext.class.getDeclaredFields()) {
            if (instance.getType() == MlKitContext.class) {
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
        // Registers only the common and vision component registrars, the set the app's barcode
        // scanning needs here.
        MlKitContext.initialize(RuntimeEnvironment.getApplication(),
                List.of(new CommonComponentRegistrar(), new VisionCommonRegistrar()));
    }

    /**
     * Writes a single storage into the default cellar with the given code, format EAN_13, and 6
     * bottles both initially and currently. The non-zero current count is what puts it under the
     * nonempty tab.
     */
    private static void storeWine(String code) {
        CellarStorage wine = new CellarStorage();
        wine.setCellar(CellarUtil.getDefaultCellar(RuntimeEnvironment.getApplication()));
        wine.setName("Riesling");
        wine.setScancode(code);
        wine.setScancodeFormat("EAN_13");
        wine.setInitialStorageCount(6).setCurrentStorageCount(6);
        new StorageService(RuntimeEnvironment.getApplication()).upsertStorage(wine);
    }

    /** Drawer entry "scan code": ScanFragment starts ScanActivity for the main activity. */
    private static Intent openScanner(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly; idling the looper lets ScanFragment start
        // ScanActivity.
        nav.getMenu().performIdentifierAction(R.id.nav_scan_code, 0);
        ShadowLooper.idleMainLooper();
        // 4712 is the request code the scan entry must use; the intent itself is then taken and
        // checked by started.
        assertEquals(4712, shadowOf(main).getNextStartedActivityForResult().requestCode);
        return started(main, ScanActivity.class);
    }

    /** A scan miss: the app asks to create a storage, Yes opens the product pick list. */
    private static ProductSelectActivity pickList(MainActivity main, String code) {
        // In a test where no storage holds the code, main answers the scan with a yes/no dialog;
        // its positive button starts ProductSelectActivity.
        shadowOf(main).receiveResult(openScanner(main), Activity.RESULT_OK, scanned(code));
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.new_storage_from_scan_title), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(ProductSelectActivity.class, started(main, ProductSelectActivity.class)).setup().get();
    }

    private static NewStorageActivity openStorageForm(MainActivity main) {
        // The floating action button on main opens the empty new-storage form.
        main.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(NewStorageActivity.class, started(main, NewStorageActivity.class)).setup().get();
    }

    /**
     * Takes the next intent the activity started and checks its target. It fails with a
     * NullPointerException if nothing was started, so calls must follow the order in which the app
     * launches activities.
     */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The result ScanActivity gives for a scanned EAN-13 code. */
    private static Intent scanned(String code) {
        // Builds the same extras ScanActivity returns; the format string is ML Kit's EAN_13
        // constant mapped to the app's format name, which the form shows as EAN_13.
        return new Intent().putExtra("de.obvolio.android.scancode", code)
                .putExtra("de.obvolio.android.scancode_format", ScancodeUtil.mapMLtoKMFormat(Barcode.FORMAT_EAN_13));
    }

    private static void assertFrontLabelFromUrl(NewStorageActivity form) {
        assertEquals(NewStorageActivity.STATE_LABEL_FROM_URL, form.getLabelState());
        // The expected label is the server base URL from the system property plus "images/", CODE
        // and ".png", so this check fits only lookups of CODE.
        assertEquals(System.getProperty("de.obvolio.android.product_url") + "images/" + CODE + ".png", form.getLabel());
    }

    private static void touch(View view) {
        // down time 0, event time 0, action ACTION_UP, x and y 0, meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static String text(Activity activity, int id) {
        // Throws a ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers of the product database arrive on other threads: idle the main looper until done. */
    private static void waitFor(BooleanSupplier done) {
        // Up to 100 rounds of 50 ms, about 5 seconds in all. Each round parks the thread, then
        // idles the main looper so callbacks posted by worker threads run. The final assert fails
        // if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(50_000_000L);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
