/*
 * Tests how wine labels get into a storage and how the app shows them, driving the real activities
 * under Robolectric. A photo can come from the camera's shared file, from the document picker, or
 * from a product's image URL. The tests check which files and URIs are saved, how the images are
 * scaled, and how the thumbnails and the full-screen label viewer with swipe, pinch and long press
 * behave. The static helpers `touch`, `tap`, `answer` and `waitFor` share one rule: after each
 * step they idle the main looper, so the app's posted work has run before the next assertion.
 * `downTime` carries the start of a gesture from its `ACTION_DOWN` to every later event of it.
 */
package de.obvolio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.ui.TouchImageView;
import de.obvolio.android.util.CellarUtil;
import stub.ProductServer;

@RunWith(RobolectricTestRunner.class)
public class LabelJobsTest {

    @Before
    public void resetGlide() {
        // Glide keeps the application (and its cache folder) of the test that used it first
        Glide.tearDown();
    }

    /** A plain image of the given size, written as PNG. */
    private static void writeImage(OutputStream out, int width, int height, int color) throws IOException {
        // The caller hands over a freshly opened stream, and this method owns it: it closes the
        // stream after writing, so a later read sees the complete file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // PNG is lossless, so the quality argument is ignored and the decoded size is exactly
        // width by height.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** A finger down and up on the view, as the form's buttons listen for. */
    private static void tap(View view) {
        // Both events go to point (1, 1) with no delay between them, so the view sees a short
        // press and never a long press.
        touch(view, 0, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, 0, MotionEvent.ACTION_UP, 1, 1);
    }

    /** The other app (camera, picker, product screen) answers what the activity started last. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        // `getNextStartedActivityForResult` consumes the latest request, and its own intent is
        // passed back so the activity matches the result to the request it made.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    /**
     * Clicks the main screen's floating button and builds the activity it started through
     * `setup()`, which takes it through create, start and resume like a launch.
     */
    private static NewStorageActivity openNewStorageForm(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NewStorageActivity.class, intent).setup().get();
    }

    /** Save, and yes in the form's question. */
    private static void save(NewStorageActivity form) {
        tap(form.findViewById(R.id.button_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, any work the save posts to the main thread would not have run when
        // the test reads the database.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the image matrix's horizontal scale; the zoom test compares this one value before and
     * after a pinch.
     */
    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Set only by an `ACTION_DOWN`, so the pointer-down, move and up events of one gesture all
     * report the same down time and differ only in their offset `ms`.
     */
    private static long downTime;

    /** A touch event ms after the gesture began, with one finger at each x, y pair; then the app runs. */
    private static void touch(View view, long ms, int action, float... xy) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // Each pair of floats is one finger, and finger i gets pointer id i; for example,
        // `touch(view, 10, MOVE, 70, 250, 250, 250)` makes two pointers at (70, 250) and (250,
        // 250).
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The event time is `downTime + ms`, so the offsets let detectors measure speed and
        // duration; the trailing arguments are meta state 0, button state 0, precision 1 by 1,
        // device 0, edge flags 0, a touchscreen source and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + ms, action, n, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's main thread run until the condition holds, for at most ten seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps in real time, because the awaited work runs on background threads, and idles
        // after each sleep so their results posted to the main thread get applied; at most 200
        // times 50 ms.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checks one last time, so a condition that never holds fails the test instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** A storage "With labels": front 200 x 300, back 300 x 200. */
    private static void storeWithLabels(Context context) throws IOException {
        // The label files lie directly in `filesDir`, and the storage refers to them by bare file
        // name only.
        writeImage(new FileOutputStream(new File(context.getFilesDir(), "front.png")), 200, 300, 0xffaa0000);
        writeImage(new FileOutputStream(new File(context.getFilesDir(), "back.png")), 300, 200, 0xff0000aa);
        CellarStorage storage = new CellarStorage();
        storage.setCellar(CellarUtil.getDefaultCellar(context));
        storage.setName("With labels");
        storage.setCurrentStorageCount(2);
        storage.setLabel("front.png");
        storage.setLabelBack("back.png");
        new StorageService(context).upsertStorage(storage);
    }

    /** Taps the first row of the storage list, whose thumbnails are that wide, and opens what it starts. */
    private static ShowStorageActivity openFirstListed(MainActivity main, int thumbnailWidth) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.findViewById(R.id.list);
        View row = list.getChildAt(0);
        // Both the front and the back thumbnail of the first row must already be decoded at the
        // expected width before the row is clicked.
        assertEquals(thumbnailWidth, bitmapWidth(row.findViewById(R.id.image)));
        assertEquals(thumbnailWidth, bitmapWidth(row.findViewById(R.id.image_back)));
        row.performClick();
        return Robolectric.buildActivity(ShowStorageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static CellarStorage storageNamed(String name) {
        // Loads every storage and takes the first one with that exact name; `orElseThrow` fails
        // the test with `NoSuchElementException` when none matches.
        return new StorageService(RuntimeEnvironment.getApplication()).getAllStorages().stream()
                .filter(s -> name.equals(s.getName())).findFirst().orElseThrow();
    }

    private static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header: `outWidth` and `outHeight` are filled in and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    private static int bitmapWidth(ImageView view) {
        // Assumes the view holds a `BitmapDrawable`; any other drawable ends in a
        // `ClassCastException`.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void takenAndPickedLabelsAreStoredScaledAndShownAsThumbnails() throws Exception {
        ActivityController<MainActivity> mainController = TestApp.startMain();
        MainActivity main = mainController.get();
        NewStorageActivity form = openNewStorageForm(main);
        form.getEditName().setText("Labelled");
        form.getNumberCurrentCount().setCurrent(3);

        // the camera writes the photo into the file the app shares through its FileProvider
        tap(form.findViewById(R.id.take_foto_button));
        // Peeks rather than takes the request, so the `answer` call below can still consume it.
        Intent camera = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.obvolio.android.provider", output.getAuthority());
        // The photo is 640 by 960, taller than wide by 3 to 2, and is written through the content
        // resolver into the URI the app asked the camera to fill.
        writeImage(form.getContentResolver().openOutputStream(output), 640, 960, 0xffaa0000);
        // A camera that was given `EXTRA_OUTPUT` returns no data, so null mirrors that; the app
        // has to read the file behind the URI.
        answer(form, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.getImageLabel().getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.remove_foto_button).getVisibility());

        // the document picker hands back the URI of an image
        tap(form.findViewById(R.id.select_foto_back_button));
        Intent picker = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        File picked = new File(form.getCacheDir(), "picked.png");
        // The back image is 960 by 640, the transposed shape, so the saved front and back check
        // scaling in both orientations.
        writeImage(new FileOutputStream(picked), 960, 640, 0xff0000aa);
        answer(form, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, form.getImageLabelBack().getVisibility());
        // a product looked up afterwards keeps the photo
        int taken = form.getLabelState();
        tap(form.findViewById(R.id.lookup_productinfo_button));
        ProductInformation product = new ProductInformation();
        product.setFrontLabel("front.png");
        answer(form, Activity.RESULT_OK, new Intent().putExtra("de.obvolio.android.product", product));
        assertEquals(taken, form.getLabelState());

        save(form);
        CellarStorage storage = storageNamed("Labelled");
        // scaled copies in filesDir, as wide as the screen (320 px here, at most 480)
        int width = form.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options front = bounds(new File(form.getFilesDir(), storage.getLabel()));
        assertEquals(width, front.outWidth);
        // Scaled to the screen width with its aspect kept: at 320 px, 640 by 960 becomes 320 by
        // 480.
        assertEquals(width * 3 / 2, front.outHeight);
        BitmapFactory.Options back = bounds(new File(form.getFilesDir(), storage.getLabelBack()));
        assertEquals(width, back.outWidth);
        // 960 by 640 at 320 px wide gives 320 × 2 / 3 = 213.3, which rounds to 213.
        assertEquals(Math.round(width * 2 / 3f), back.outHeight);

        // the list row shows both thumbnails, and so does the storage screen, a third of the screen wide
        mainController.pause().resume();
        ShowStorageActivity show = openFirstListed(main, 100);
        // Integer division: 320 / 3 gives 106 px for both images on the storage screen.
        assertEquals(width / 3, bitmapWidth(show.findViewById(R.id.storage_image)));
        assertEquals(width / 3, bitmapWidth(show.findViewById(R.id.storage_image_back)));
    }

    @Test
    public void cancelChangesNothingRemoveClearsAndExternalStoreKeepsThePickedUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With this preference on, a picked content URI is stored as given instead of being copied
        // into a file.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("de.obvolio.android.use_external_store", true).commit();
        MainActivity main = TestApp.startMain().get();
        storeWithLabels(main);
        ShowStorageActivity show = openFirstListed(main, 100);
        shadowOf(show).clickMenuItem(R.id.edit_storage);
        EditStorageActivity form = Robolectric.buildActivity(EditStorageActivity.class,
                shadowOf(show).getNextStartedActivityForResult().intent).setup().get();
        // The same `Bitmap` object must still be shown after both cancels; `assertSame` checks
        // identity, which rules out a reload of the same picture.
        Bitmap shown = ((BitmapDrawable) form.getImageLabel().getDrawable()).getBitmap();

        tap(form.findViewById(R.id.take_foto_button));
        answer(form, Activity.RESULT_CANCELED, null);
        assertEquals(form.getString(R.string.msg_no_foto_taken), ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.select_foto_button));
        answer(form, Activity.RESULT_CANCELED, null);
        assertEquals(form.getString(R.string.msg_no_foto_selected), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ((BitmapDrawable) form.getImageLabel().getDrawable()).getBitmap());
        // Two cancelled requests must leave the form's label state at unchanged, so saving would
        // not touch the labels.
        assertEquals(NewStorageActivity.STATE_LABEL_UNCHANGED, form.getLabelState());

        // a picked content URI is kept as it is; the removed back label is cleared
        File picked = new File(context.getFilesDir(), "picked.png");
        writeImage(new FileOutputStream(picked), 90, 120, 0xff00aa00);
        Uri uri = FileProvider.getUriForFile(context, "de.obvolio.android.provider", picked);
        tap(form.findViewById(R.id.select_foto_button));
        answer(form, Activity.RESULT_OK, new Intent().setData(uri));
        tap(form.findViewById(R.id.remove_foto_back_button));
        assertEquals(View.GONE, form.getImageLabelBack().getVisibility());
        save(form);

        CellarStorage storage = storageNamed("With labels");
        assertEquals(uri.toString(), storage.getLabel());
        // A removed back label is stored as an empty string, and the storage screen then hides
        // that image.
        assertEquals("", storage.getLabelBack());
        // A fresh storage screen is built from the old screen's intent, so it reads the saved
        // storage again.
        ShowStorageActivity reshown = Robolectric.buildActivity(ShowStorageActivity.class, show.getIntent()).setup().get();
        assertEquals(View.VISIBLE, reshown.findViewById(R.id.storage_image).getVisibility());
        assertEquals(View.GONE, reshown.findViewById(R.id.storage_image_back).getVisibility());
    }

    @Test
    public void labelShownFullScreenSwipesToTheBackZoomsAndTellsItsFile() throws Exception {
        MainActivity main = TestApp.startMain().get();
        storeWithLabels(main);
        ShowStorageActivity show = openFirstListed(main, 100);
        show.findViewById(R.id.storage_image).performClick();
        ShowLabelActivity label = Robolectric.buildActivity(ShowLabelActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        TouchImageView image = label.findViewById(R.id.storage_image);
        int width = label.getResources().getDisplayMetrics().widthPixels;
        // The full-screen viewer shows the 200 by 300 front label scaled to the screen width, so
        // its height is 1.5 times that width.
        assertEquals(width * 3 / 2, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        // a swipe shows the back label
        for (int i = 0; i <= 4; i++) {
            // Five events 10 ms apart move one finger from x 250 to 90, 40 px per step, a fast
            // swipe to the left.
            touch(image, 10 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    250 - 40 * i, 200);
        }
        // The swipe starts a new viewer for the back label, asks for it by the extra value, and
        // finishes the current viewer.
        Intent next = shadowOf(label).getNextStartedActivity();
        assertTrue(label.isFinishing());
        assertEquals("imagelabel.back", next.getStringExtra("imagelabel"));
        image = Robolectric.buildActivity(ShowLabelActivity.class, next).setup().get().findViewById(R.id.storage_image);
        assertEquals(Math.round(width * 2 / 3f), ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        // two fingers spread apart zoom in
        float fitted = scaleOf(image);
        touch(image, 0, MotionEvent.ACTION_DOWN, 70, 250);
        // The second finger goes down at index 1, which the action carries in its pointer-index
        // bits; the two fingers start 180 px apart.
        touch(image, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 250, 250, 250);
        for (int i = 1; i <= 6; i++) {
            // Each move spreads the fingers 20 px further apart, to 300 px at step 6, about 1.67
            // times the starting gap; the check only asks for more than 1.25.
            touch(image, 10 + 20 * i, MotionEvent.ACTION_MOVE, 70 - 10 * i, 250, 250 + 10 * i, 250);
        }
        // The second finger lifts first, then the first finger, which ends the gesture.
        touch(image, 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 250, 310, 250);
        touch(image, 210, MotionEvent.ACTION_UP, 10, 250);
        assertTrue(scaleOf(image) > 1.25f * fitted);

        // a long press tells the label's file
        touch(image, 0, MotionEvent.ACTION_DOWN, 100, 100);
        // Advances the main looper's clock past the long-press timeout with the finger still down,
        // so the delayed long-press callback fires before the up event.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(image, ViewConfiguration.getLongPressTimeout() + 100, MotionEvent.ACTION_UP, 100, 100);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("back.png\n"));
        // The toast shows the file name on its first line and the file's 300 by 200 pixel size.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("300 × 200"));
    }

    @Test
    public void acceptedProductsImageUrlIsShownAndDownloadedAsTheLabel() throws Exception {
        ProductServer server = new ProductServer(0);
        server.start();
        try {
            NewStorageActivity form = openNewStorageForm(TestApp.startMain().get());
            tap(form.findViewById(R.id.lookup_productinfo_button));
            ProductInformation product = new ProductInformation();
            product.setName("Riesling Spätlese trocken");
            product.setScancode("4260123450014");
            product.setVintage(2019);
            // The product's front label is an HTTP URL on the local test server, at the port the
            // server reports.
            product.setFrontLabel("http://127.0.0.1:" + server.getPort() + "/images/4260123450014.png");
            answer(form, Activity.RESULT_OK, new Intent().putExtra("de.obvolio.android.product", product));
            // The image comes over HTTP in the background, so the test waits for the view to
            // receive it.
            waitFor(() -> form.getImageLabel().getDrawable() != null);
            assertEquals(NewStorageActivity.STATE_LABEL_FROM_URL, form.getLabelState());

            save(form);
            File label = new File(form.getFilesDir(), storageNamed("Riesling Spätlese trocken").getLabel());
            // The file is written after the save and in the background, so the test waits for it
            // before reading its size.
            waitFor(label::exists);
            assertEquals(60, bounds(label).outWidth);
            assertEquals(80, bounds(label).outHeight);
        } finally {
            // Runs even when an assertion fails, so no server outlives the test.
            server.stop();
        }
    }
}
