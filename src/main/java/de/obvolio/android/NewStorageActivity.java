/*
 * Collects the fields of a new cellar storage in one form, optionally prefilled from a scanned
 * code or a product record, and inserts it into the database when the user saves. onCreate binds
 * the views, hides fields switched off in preferences, and wires pickers whose listeners keep
 * counts and ages consistent. It then applies scancode and product extras from the launching
 * intent. Camera, gallery, scanner, supplier and product lookups return through onActivityResult
 * or the registered launcher, and they update the same fields plus a state/value pair for the
 * front and back label. onSaveStorage reads every view, inserts the row, resolves both labels
 * according to their state, and updates the row again; across recreation the form is kept in the
 * Bundle, with label bitmaps written to cache files.
 */
package de.obvolio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;

import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.product.ProductActivity;
import de.obvolio.android.product.ProductSelectActivity;
import de.obvolio.android.storage.LabelRepository;
import de.obvolio.android.supplier.SupplierCellarSelectActivity;
import de.obvolio.android.ui.NumberPicker;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Screen that creates one storage entry. It also listens to the stored-date picker and copies each
 * change into cal, so saving uses the chosen day.
 */
public class NewStorageActivity extends BasicActivity implements
		DatePicker.OnDateChangedListener {

	/**
	 * Bundle keys under which onSaveInstanceState writes each form value and
	 * onRestoreInstanceState reads it back; each key must be distinct, or one value would
	 * overwrite another.
	 */
	private static final String STORAGE_RATING = "storage.rating";
	private static final String STORAGE_NOTE = "storage.note";
	private static final String STORAGE_ACIDITY = "storage.acidity";
	private static final String STORAGE_SUGAR = "storage.sugar";
	private static final String STORAGE_ALCOHOL_STRENGTH = "storage.alcoholStrength";
	private static final String STORAGE_CURRENCY = "storage.currency";
	private static final String STORAGE_PRICE = "storage.price";
	private static final String STORAGE_SUPPLIER = "storage.supplier";
	private static final String STORAGE_STORED_MONTH = "storage.stored.month";
	private static final String STORAGE_STORED_DAY = "storage.stored.day";
	private static final String STORAGE_STORED_YEAR = "storage.stored.year";
	private static final String STORAGE_BEST_AGE = "storage.bestAge";
	private static final String STORAGE_MIN_AGE = "storage.minAge";
	private static final String STORAGE_MAX_AGE = "storage.maxAge";
	private static final String STORAGE_CURRENT_COUNT = "storage.currentCount";
	private static final String STORAGE_INITIAL_COUNT = "storage.initialCount";
	private static final String STORAGE_VARIETAL = "storage.varietal";
	private static final String STORAGE_TYPE = "storage.type";
	private static final String STORAGE_LOCATION = "storage.location";
	private static final String STORAGE_APPELLATION = "storage.appellation";
	private static final String STORAGE_REGION = "storage.region";
	private static final String STORAGE_PRODUCER = "storage.producer";
	private static final String STORAGE_VINTAGE = "storage.vintage";
	private static final String STORAGE_COUNTRY = "storage.country";
	private static final String STORAGE_VOLUME = "storage.volume";
	private static final String STORAGE_LABEL_BACK = "storage.label.back";
	private static final String STORAGE_STATE_LABEL_BACK = "storage.result.label.back";
	private static final String STORAGE_IMAGE_BACK = "storage.image.back";
	private static final String STORAGE_LABEL = "storage.label";
	private static final String STORAGE_STATE_LABEL = "storage.result.label";
	private static final String STORAGE_IMAGE = "storage.image";
	private static final String STORAGE_SCANCODE_FORMAT = "storage.scancodeFormat";
	private static final String STORAGE_SCANCODE = "storage.scancode";
	private static final String STORAGE_NAME = "storage.name";

	/**
	 * Where a label image came from. makeLabelForStorage and makeLabelBackForStorage choose how
	 * the saved label is produced from this value, and the setImageLabel methods fall back to
	 * UNCHANGED when a picture cannot be loaded.
	 */
	protected static final int STATE_LABEL_UNCHANGED = 0;
	protected static final int STATE_LABEL_FROM_CAMERA = 1;
	protected static final int STATE_LABEL_FROM_GALLERY = 2;
	protected static final int STATE_LABEL_DELETED = 3;
	protected static final int STATE_LABEL_FROM_URL = 4;

	/**
	 * Ids passed to showDialog and mapped to builders in onCreateDialog.
	 */
	private static final int DIALOG_SAVE_STORAGE = 0;
	private static final int DIALOG_CANCEL_STORAGE = 1;

	// activities for photo and ocr
	protected static final int CAMERA_PIC_REQUEST = 1337;
	/**
	 * Request codes matched in onActivityResult. Each must differ from every other code handled
	 * there, including the camera code and the literal codes in that switch, or a result would
	 * reach the wrong handler.
	 */
	private static final int SELECT_PICTURE_REQUEST = 0;
	private static final int SELECT_PRODUCT_REQUEST = 1;

	// values for front and back label of bottle
	public static final int LABEL_NONE = 0;
	/**
	 * LABEL_FRONT and LABEL_BACK select which image an action applies to, while LABEL_NONE (0)
	 * means no choice has been recorded.
	 */
	public static final int LABEL_FRONT = 1;
	public static final int LABEL_BACK = 2;
	/**
	 * Label chosen by the last photo or gallery button press. It is static, so it outlives this
	 * activity instance and tells onActivityResult which image the returned picture belongs to; it
	 * stays 0 (LABEL_NONE) until a button is pressed.
	 */
	private static int whichLabel = 0;

	private Button buttonCancel;
	private Button buttonSave;
	private Button buttonRemoveScancode;
	private Button buttonLookupProductInfo;
	private Button buttonSelectFoto;
	private Button buttonRemoveFoto;
	private Button buttonSelectFotoBack;
	private Button buttonRemoveFotoBack;

	private EditText editName;
	private EditText editScancode;
	private EditText editScancodeFormat;
	private ImageView imageLabel;
	private ImageView imageLabelBack;
	private EditText editPrice;
	private EditText editVolume;
	private EditText editAlcoholStrength;
	private EditText editSugar;
	private EditText editAcidity;

	private AutoCompleteTextView editAppellation;
	private AutoCompleteTextView editRegion;
	private AutoCompleteTextView editLocation;
	private AutoCompleteTextView editType;
	private AutoCompleteTextView editVarietal;
	private AutoCompleteTextView editNote;
	private AutoCompleteTextView editCountry;
	private AutoCompleteTextView editProducer;

	private TextView textSupplier;

	private NumberPicker numberVintage;
	private NumberPicker numberBestAge;
	private NumberPicker numberMinAge;
	private NumberPicker numberInitialCount;
	private NumberPicker numberCurrentCount;
	private NumberPicker numberMaxAge;

	private RatingBar barRating;

	private CheckBox checkFavourite;
	private DatePicker dateStored;

	/**
	 * Scaled bitmaps shown in the two image views. A non-null value means a picture is displayed,
	 * and mergeFieldsFromProduct checks this before letting a product image take over.
	 */
	private Bitmap thumbnailLabel = null; // front label
	private Bitmap thumbnailLabelBack = null; // back label
	/**
	 * For gallery picks these hold the document URI string, and for product images the URL. Camera
	 * photos do not set them, because saving reads the temp file from getTempFile instead.
	 */
	private String label; // Uri front label, (if from camera -> temp filename)
	private String labelBack; // Uri back label, (if from camera -> temp
								// filename)

	// state of front/back label
	private int stateLabel = 0;
	/**
	 * Label states for the front (stateLabel) and back. Both start at 0, STATE_LABEL_UNCHANGED, so
	 * saving keeps whatever label the new record already has.
	 */
	private int stateLabelBack = 0;
	/**
	 * Loaded from preferences. When true, a gallery label is stored as its content URI string
	 * instead of being copied through LabelRepository.
	 */
	private boolean useExternalStore = false;

	/**
	 * Default cellar read in onCreate. The suggestion queries for producers, locations, regions
	 * and the rest are restricted to it, so it must be set before those lists are built.
	 */
	private Cellar selectedCellar = null;
	/**
	 * Supplier picked in SupplierCellarSelectActivity. It stays null if none is chosen and is
	 * written to the storage as it is.
	 */
	private Cellar selectedSupplierCellar = null;

	private Spinner spinnerCurrency;
	private Button buttonFoto;
	private Button buttonFotoBack;
	private Button buttonScan;
	/**
	 * Currency preselected in the spinner. loadPreferences overwrites it, with "EUR" as the
	 * fallback.
	 */
	private String defaultCurrency = "EUR";

	/**
	 * Holds the stored date. It starts at the current moment and changes only in onDateChanged;
	 * onSaveStorage writes its time rather than reading the date picker.
	 */
	private Calendar cal;
	/**
	 * df parses and formats with the device locale and dfUs with US conventions. parseNumber tries
	 * df first and falls back to dfUs.
	 */
	private NumberFormat df;
	private NumberFormat dfUs;
	/**
	 * Launcher for ProductActivity. registerForActivityResult has to be called before the activity
	 * is started, which is why onCreate registers it.
	 */
	private ActivityResultLauncher<Intent> lookupProductLauncher;

	/**
	 * Reads the default shared preferences and stores the two values this screen keeps in fields.
	 * It returns the preferences so onCreate can check the per-field visibility flags without
	 * reading them again.
	 */
	SharedPreferences loadPreferences() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		useExternalStore = preferences.getBoolean("de.obvolio.android.use_external_store", false);
		defaultCurrency = preferences.getString("de.obvolio.android.default_currency", "EUR");
		return preferences;
	}

	/**
	 * Writes a bitmap as a JPEG at quality 100 to "<target>.jpg" in the app cache directory and
	 * returns its absolute path, or null if encoding or writing fails. Because the names are
	 * fixed, a later call for the same target overwrites the earlier file.
	 */
	private String saveImageToCache(Bitmap result, String target) {
		File cacheBaseDir = getCacheDir();

		try {
			File cacheImage = new File(cacheBaseDir, target + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(cacheImage);
				// compress returns false when the bitmap cannot be encoded. The stream is still
				// flushed and closed in that case, and null is returned.
				boolean saved = result.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				return saved ? cacheImage.getAbsolutePath() : null;
			} catch (IOException e) {
				Timber.e("cannot save bitmap to cache file: %s", cacheImage.getAbsolutePath());
			}
		} catch (Exception e) {
			Timber.e("cannot create cache file for bitmap: %s", result);
		}

		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(STORAGE_NAME, editName.getText().toString());
		outState.putString(STORAGE_SCANCODE, editScancode.getText().toString());
		outState.putString(STORAGE_SCANCODE_FORMAT, editScancodeFormat.getText().toString());
		// The thumbnail goes to a cache file and only its path goes into the Bundle. If writing
		// fails the image key is left out, so the picture is not restored even though its state
		// and label are.
		if (thumbnailLabel != null) {
			String imageFilePath = saveImageToCache(thumbnailLabel, "label");
			if (imageFilePath != null) {
				outState.putString(STORAGE_IMAGE, imageFilePath);
			}
		}
		outState.putInt(STORAGE_STATE_LABEL, stateLabel);
		outState.putString(STORAGE_LABEL, label);
		if (thumbnailLabelBack != null) {
			String imageFilePath = saveImageToCache(thumbnailLabelBack, "label_back");
			if (imageFilePath != null) {
				outState.putString(STORAGE_IMAGE_BACK, imageFilePath);
			}
		}
		outState.putInt(STORAGE_STATE_LABEL_BACK, stateLabelBack);
		outState.putString(STORAGE_LABEL_BACK, labelBack);
		outState.putString(STORAGE_COUNTRY, editCountry.getText().toString());
		// Number pickers and the rating are saved as primitives; every other field is saved as its
		// current text.
		outState.putInt(STORAGE_VINTAGE, numberVintage.getCurrent());
		outState.putString(STORAGE_PRODUCER, editProducer.getText().toString());
		outState.putString(STORAGE_REGION, editRegion.getText().toString());
		outState.putString(STORAGE_APPELLATION, editAppellation.getText().toString());
		outState.putString(STORAGE_LOCATION, editLocation.getText().toString());
		outState.putString(STORAGE_TYPE, editType.getText().toString());
		outState.putString(STORAGE_VOLUME, editVolume.getText().toString());
		outState.putString(STORAGE_VARIETAL, editVarietal.getText().toString());
		outState.putInt(STORAGE_INITIAL_COUNT, numberInitialCount.getCurrent());
		outState.putInt(STORAGE_CURRENT_COUNT, numberCurrentCount.getCurrent());

		outState.putString(STORAGE_SUPPLIER, textSupplier.getText().toString());
		outState.putString(STORAGE_PRICE, editPrice.getText().toString());
		outState.putString(STORAGE_CURRENCY, (String) spinnerCurrency.getSelectedItem());
		outState.putString(STORAGE_ALCOHOL_STRENGTH, editAlcoholStrength.getText().toString());
		outState.putString(STORAGE_SUGAR, editSugar.getText().toString());
		outState.putString(STORAGE_ACIDITY, editAcidity.getText().toString());
		outState.putFloat(STORAGE_RATING, barRating.getRating());
		outState.putString(STORAGE_NOTE, editNote.getText().toString());
		outState.putInt(STORAGE_BEST_AGE, numberBestAge.getCurrent());
		outState.putInt(STORAGE_MIN_AGE, numberMinAge.getCurrent());
		outState.putInt(STORAGE_MAX_AGE, numberMaxAge.getCurrent());

		// DatePicker months are zero-based, and the same zero-based value is handed back to
		// updateDate on restore.
		outState.putInt(STORAGE_STORED_DAY, dateStored.getDayOfMonth());
		outState.putInt(STORAGE_STORED_MONTH, dateStored.getMonth());
		outState.putInt(STORAGE_STORED_YEAR, dateStored.getYear());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has built the form, so every restored value replaces what onCreate
		// set or merged from the intent. Each key is applied only if it is present.
		super.onRestoreInstanceState(savedInstanceState);

		restoreAsString(savedInstanceState, editName, STORAGE_NAME);
		restoreAsString(savedInstanceState, editScancode, STORAGE_SCANCODE);
		restoreAsString(savedInstanceState, editScancodeFormat, STORAGE_SCANCODE_FORMAT);
		if (savedInstanceState.containsKey(STORAGE_IMAGE)) {
			String imageFilePath = savedInstanceState.getString(STORAGE_IMAGE);
			// The restored bitmap is reloaded from the cache file and scaled to the screen width.
			// A null path, or a file that cannot be read, yields no image.
			thumbnailLabel = imageFilePath != null ? getImageFromFile(new File(imageFilePath)) : null;
			imageLabel.setImageBitmap(thumbnailLabel);
		}
		if (savedInstanceState.containsKey(STORAGE_STATE_LABEL)) {
			stateLabel = savedInstanceState.getInt(STORAGE_STATE_LABEL);
		}
		if (savedInstanceState.containsKey(STORAGE_LABEL)) {
			label = savedInstanceState.getString(STORAGE_LABEL);
		}
		if (savedInstanceState.containsKey(STORAGE_IMAGE_BACK)) {
			String imageFilePath = savedInstanceState.getString(STORAGE_IMAGE_BACK);
			thumbnailLabelBack = imageFilePath != null ? getImageFromFile(new File(imageFilePath)) : null;
			imageLabelBack.setImageBitmap(thumbnailLabelBack);
		}
		if (savedInstanceState.containsKey(STORAGE_STATE_LABEL_BACK)) {
			stateLabelBack = savedInstanceState.getInt(STORAGE_STATE_LABEL_BACK);
		}
		if (savedInstanceState.containsKey(STORAGE_LABEL_BACK)) {
			labelBack = savedInstanceState.getString(STORAGE_LABEL_BACK);
		}

		restoreAsString(savedInstanceState, editCountry, STORAGE_COUNTRY);
		restoreAsNumber(savedInstanceState, numberVintage, STORAGE_VINTAGE);
		restoreAsString(savedInstanceState, editProducer, STORAGE_PRODUCER);
		restoreAsString(savedInstanceState, editRegion, STORAGE_REGION);
		restoreAsString(savedInstanceState, editAppellation, STORAGE_APPELLATION);
		restoreAsString(savedInstanceState, editLocation, STORAGE_LOCATION);
		restoreAsString(savedInstanceState, editType, STORAGE_TYPE);
		restoreAsString(savedInstanceState, editVolume, STORAGE_VOLUME);
		restoreAsString(savedInstanceState, editVarietal, STORAGE_VARIETAL);
		restoreAsNumber(savedInstanceState, numberInitialCount, STORAGE_INITIAL_COUNT);
		restoreAsNumber(savedInstanceState, numberCurrentCount, STORAGE_CURRENT_COUNT);
		restoreAsString(savedInstanceState, textSupplier, STORAGE_SUPPLIER);
		restoreAsString(savedInstanceState, editPrice, STORAGE_PRICE);

		if (savedInstanceState.containsKey(STORAGE_CURRENCY)) {
			// The saved currency string is mapped back to its position in the spinner's adapter.
			ArrayAdapter<String> allCurrencies = (ArrayAdapter<String>) getSpinnerCurrency().getAdapter();
			spinnerCurrency.setSelection(allCurrencies.getPosition(savedInstanceState.getString(STORAGE_CURRENCY)));
		}
		restoreAsString(savedInstanceState, editAlcoholStrength, STORAGE_ALCOHOL_STRENGTH);
		restoreAsString(savedInstanceState, editSugar, STORAGE_SUGAR);
		restoreAsString(savedInstanceState, editAcidity, STORAGE_ACIDITY);
		if (savedInstanceState.containsKey(STORAGE_RATING)) {
			barRating.setRating(savedInstanceState.getFloat(STORAGE_RATING));
		}
		restoreAsString(savedInstanceState, editNote, STORAGE_NOTE);
		restoreAsNumber(savedInstanceState, numberBestAge, STORAGE_BEST_AGE);
		restoreAsNumber(savedInstanceState, numberMinAge, STORAGE_MIN_AGE);
		restoreAsNumber(savedInstanceState, numberMaxAge, STORAGE_MAX_AGE);

		// The date keys are restored when the max-age key is present; onSaveInstanceState writes
		// all of these keys in the same call.
		if (savedInstanceState.containsKey(STORAGE_MAX_AGE)) {
			dateStored.updateDate(
					savedInstanceState.getInt(STORAGE_STORED_YEAR),
					savedInstanceState.getInt(STORAGE_STORED_MONTH),
					savedInstanceState.getInt(STORAGE_STORED_DAY));
		}
	}

	/**
	 * Sets the saved text only if the key exists, so values missing from the Bundle keep the
	 * defaults from onCreate.
	 */
	private void restoreAsString(Bundle savedInstanceState, TextView view, String id) {
		if (savedInstanceState.containsKey(id)) {
			view.setText(savedInstanceState.getString(id));
		}
	}

	/**
	 * Same rule for number pickers: a missing key leaves the current value.
	 */
	private void restoreAsNumber(Bundle savedInstanceState, NumberPicker view, String id) {
		if (savedInstanceState.containsKey(id)) {
			view.setCurrent(savedInstanceState.getInt(id));
		}
	}

	/**
	 * Overload that finds a view and hides both it and its label with GONE when the boolean
	 * preference useConfig is false (default true). The view is returned either way, so callers
	 * can still read its value.
	 */
	private View findViewById(int viewId, int labelId, SharedPreferences preferences, String useConfig) {
		View result = findViewById(viewId);
		if (!preferences.getBoolean(useConfig, true)) {
			result.setVisibility(View.GONE);
			hideLabel(labelId);
		}
		return result;
	}

	/**
	 * The remove and lookup buttons need a scancode, so both are shown exactly when the scancode
	 * field holds text.
	 */
	private void updateScanButtons() {
		if (TextUtils.isEmpty(editScancode.getText().toString())) {
			buttonRemoveScancode.setVisibility(View.GONE);
			buttonLookupProductInfo.setVisibility(View.GONE);
		} else {
			buttonRemoveScancode.setVisibility(View.VISIBLE);
			buttonLookupProductInfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the scancode fields from the launching intent. Nothing happens if there is no scancode
	 * extra.
	 */
	private void setupScancodeFields(Intent activityIntent) {
		if (activityIntent.getStringExtra("de.obvolio.android.scancode") != null) {
			String scancode = activityIntent.getStringExtra("de.obvolio.android.scancode");
			String scancodeFormat = activityIntent.getStringExtra("de.obvolio.android.scancode_format");

			// Setting the scancode fires its text watcher, which derives a format through
			// updateScancodeFormat. Writing the extra's format afterwards lets the given format
			// replace the derived one.
			editScancode.setText(scancode);
			if (scancodeFormat != null) {
				editScancodeFormat.setText(scancodeFormat);
			}
		}
	}

	/**
	 * A product only fills fields that are still empty. A non-empty front or back label URL
	 * switches that label to STATE_LABEL_FROM_URL, so saving downloads it, unless a photo is
	 * already shown for that label. getFrontLabel() and
	 * getBackLabel() must not return null here.
	 */
	private void mergeFieldsFromProduct(Intent activityIntent) {
		// Called from onCreate with the launching intent and from the lookup launcher with the
		// result. A null intent or a missing product extra leaves the form unchanged.
		if (activityIntent != null) {
			Serializable product = activityIntent.getSerializableExtra("de.obvolio.android.product");
			if (product != null) {
				ProductInformation result = (ProductInformation) product;
				setupFieldIfEmpty(editScancode, result.getScancode());
				setupFieldIfEmpty(editScancodeFormat, result.getScancodeFormat());
				setupFieldIfEmpty(editName, result.getName());
				setupFieldIfEmpty(editCountry, result.getCountry());
				setupFieldIfEmpty(editRegion, result.getRegion());
				setupFieldIfEmpty(editNote, result.getNote());
				setupFieldIfEmpty(numberVintage, result.getVintage());
				setupFieldIfEmpty(editVarietal, result.getVarietal());
				setupFieldIfEmpty(editType, result.getType());
				setupFieldIfEmpty(editVolume, result.getVolume());
				setupFieldIfEmpty(editProducer, result.getProducer());
				// A photo already loaded for a label keeps priority over the product image.
				if (thumbnailLabel == null) {
					setupFieldIfEmpty(imageLabel, result.getFrontLabel());
				}
				if (thumbnailLabelBack == null) {
					setupFieldIfEmpty(imageLabelBack, result.getBackLabel());
				}

				// Glide fills only the view, not thumbnailLabel, so the field is still null here
				// whenever no photo was loaded. The label then switches to the product URL, and
				// saving downloads it.
				if (thumbnailLabel == null && !result.getFrontLabel().isEmpty()) {
					stateLabel = STATE_LABEL_FROM_URL;
					label = result.getFrontLabel();
				}
				if (thumbnailLabelBack == null && !result.getBackLabel().isEmpty()) {
					stateLabelBack = STATE_LABEL_FROM_URL;
					labelBack = result.getBackLabel();
				}
			}
		}
	}

	/**
	 * Fills a text field only when it is still empty, so text already typed is not replaced by
	 * this overload.
	 */
	void setupFieldIfEmpty(EditText view, String value) {
		if (view.getText().toString().isEmpty()) {
			view.setText(value);
		}
	}

	/**
	 * Writes the number with "%f", which gives six decimals in the device locale. For example,
	 * 0.75 becomes "0.750000" in a US locale and "0,750000" in a German one, and parseNumber reads
	 * both forms back.
	 */
	void setupFieldIfEmpty(EditText view, double value) {
		if (view.getText().toString().isEmpty()) {
			view.setText(String.format(Locale.getDefault(), "%f", value));
		}
	}

	/**
	 * A picker counts as empty while it shows CellarStorage.UNKNOWN_VINTAGE, the value onCreate
	 * gives the vintage picker.
	 */
	void setupFieldIfEmpty(NumberPicker view, int value) {
		if (view.getCurrent() == CellarStorage.UNKNOWN_VINTAGE) {
			view.setCurrent(value);
		}
	}

	/**
	 * Loads the URL or path asynchronously into the view with Glide and makes it visible. Views in
	 * the activated state are skipped.
	 */
	void setupFieldIfEmpty(ImageView view, String label) {
		if (!view.isActivated()) {
			Glide.with(this)
					.load(label)
					.into(view);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cal starts at the current date and time; the stored-date picker later changes only its
		// year, month and day.
		cal = Calendar.getInstance();
		df = DecimalFormat.getNumberInstance(Locale.getDefault());
		dfUs = DecimalFormat.getNumberInstance(Locale.US);
		setContentView(R.layout.storage);

		// Preferences are loaded before the currency spinner is built, because
		// setupCurrencySpinner reads defaultCurrency.
		SharedPreferences preferences = loadPreferences();
		// The default cellar must be known before the autocompletion lists below are created,
		// since each of their queries is restricted to it.
		selectedCellar = CellarUtil.getDefaultCellar(this);

		editName = (EditText) findViewById(R.id.newStorageName);
		editScancode = (EditText) findViewById(R.id.newStorageScancode);
		editScancodeFormat = (EditText) findViewById(R.id.newStorageScancodeFormat);
		buttonRemoveScancode = (Button) findViewById(R.id.remove_scancode_button);
		buttonLookupProductInfo = (Button) findViewById(R.id.lookup_productinfo_button);

		imageLabel = (ImageView) findViewById(R.id.newStorageImage);
		imageLabelBack = (ImageView) findViewById(R.id.newStorageImage_back);
		buttonFoto = (Button) findViewById(R.id.take_foto_button);
		buttonFotoBack = (Button) findViewById(R.id.take_foto_back_button);
		buttonScan = (Button) findViewById(R.id.scan_button);
		buttonSelectFoto = (Button) findViewById(R.id.select_foto_button);
		buttonRemoveFoto = (Button) findViewById(R.id.remove_foto_button);
		buttonSelectFotoBack = (Button) findViewById(R.id.select_foto_back_button);
		buttonRemoveFotoBack = (Button) findViewById(R.id.remove_foto_back_button);
		buttonSave = (Button) findViewById(R.id.button_save);
		buttonCancel = (Button) findViewById(R.id.button_cancel);
		// Outside the old save/cancel mode the bottom buttons are hidden, and saving goes through
		// the save menu item.
		if (!isUseOldschoolSaveCancel()) {
			buttonSave.setVisibility(View.GONE);
			buttonCancel.setVisibility(View.GONE);
		}

		editCountry = onCreateAutoCompletionTextView(R.id.storage_country, getAllCountries());

		numberVintage = (NumberPicker) findViewById(R.id.storage_vintage);
		// Vintage ranges from CellarStorage.UNKNOWN_VINTAGE up to the current year and starts on
		// the lowest entry. getVintageDisplayValues shows that entry as the empty-value text.
		Calendar c = Calendar.getInstance();
		int maxVintage = c.get(Calendar.YEAR);
		int minVintage = CellarStorage.UNKNOWN_VINTAGE;
		numberVintage.setRange(minVintage, maxVintage, getVintageDisplayValues(minVintage, maxVintage));
		numberVintage.setCurrent(CellarStorage.UNKNOWN_VINTAGE);

		editProducer = onCreateAutoCompletionTextView(R.id.storage_producer, getAllProducers());
		editRegion = onCreateAutoCompletionTextView(R.id.storage_region, getAllRegions());

		// Region and appellation are hidden together with their labels when their preferences are
		// off. Their text is still read and saved.
		if (!preferences.getBoolean("de.obvolio.android.use_editfield_region", true)) {
			editRegion.setVisibility(View.GONE);
			hideLabel(R.id.lbl_storage_region);
		}
		editAppellation = onCreateAutoCompletionTextView(R.id.storage_appellation, getAllAppellations());
		if (!preferences.getBoolean("de.obvolio.android.use_editfield_appellation", true)) {
			editAppellation.setVisibility(View.GONE);
			hideLabel(R.id.lbl_storage_appellation);
		}
		editLocation = onCreateAutoCompletionTextView(R.id.storage_location, getAllLocations());
		editType = onCreateAutoCompletionTextView(R.id.storage_type, getAllCategories());
		editVarietal = onCreateAutoCompletionTextView(R.id.storage_varietal, getAllVarietals());

		// Counts range from 0 to 100000 and start at 1. The two listeners keep the current count
		// no higher than the initial count by moving the other picker. Lowering initial from 6 to
		// 4 while current is 6 sets current to 4, and raising current to 8 while initial is 6 sets
		// initial to 8.
		numberInitialCount = (NumberPicker) findViewById(R.id.storage_initial_count);
		numberInitialCount.setRange(0, 100000);
		numberInitialCount.setCurrent(1);
		numberCurrentCount = (NumberPicker) findViewById(R.id.storage_current_count);
		numberCurrentCount.setRange(0, 100000);
		numberCurrentCount.setCurrent(1);
		numberInitialCount.setOnChangeListener((picker, oldVal, newVal) -> {
			// current count can never be larger than initial count
			if (newVal < numberCurrentCount.getCurrent()) {
				numberCurrentCount.setCurrent(newVal);
			}
		});
		numberCurrentCount.setOnChangeListener((picker, oldVal, newVal) -> {
			// current count can never be larger than initial count
			if (newVal > numberInitialCount.getCurrent()) {
				numberInitialCount.setCurrent(newVal);
			}
		});

		textSupplier = (TextView) findViewById(R.id.storage_supplier);
		editPrice = (EditText) findViewById(R.id.storage_price);
		spinnerCurrency = (Spinner) findViewById(R.id.storage_currency);
		setupCurrencySpinner(spinnerCurrency);
		editVolume = (EditText) findViewById(R.id.storage_volume);
		editAlcoholStrength = (EditText) findViewById(R.id.storage_alcohol_strength);

		// Sugar, acidity, rating and note use the overload that hides the view and its label when
		// the matching preference is off. The note view is fetched this way, so unlike the other
		// AutoCompleteTextView fields it gets no suggestion adapter.
		editSugar = (EditText) findViewById(
				R.id.storage_sugar,
				R.id.lbl_storage_sugar,
				preferences,
				"de.obvolio.android.use_editfield_sugar");

		editAcidity = (EditText) findViewById(
				R.id.storage_acidity,
				R.id.lbl_storage_acidity,
				preferences,
				"de.obvolio.android.use_editfield_acidity");

		barRating = (RatingBar) findViewById(
				R.id.storage_rating,
				R.id.lbl_storage_rating,
				preferences,
				"de.obvolio.android.use_editfield_rating");

		editNote = (AutoCompleteTextView) findViewById(
				R.id.storage_note,
				R.id.lbl_storage_note,
				preferences,
				"de.obvolio.android.use_editfield_note");

		// Ages range from 0 to 102, with best and min starting at 0 and max at 2. The listeners
		// below treat 0 as unset and only adjust pickers whose value is above 0.
		numberBestAge = (NumberPicker) findViewById(R.id.storage_best_age);
		numberBestAge.setRange(0, 102);
		numberBestAge.setCurrent(0);
		if (!preferences.getBoolean("de.obvolio.android.use_editfield_best_age", true)) {
			numberBestAge.setVisibility(View.GONE);
			hideLabel(R.id.lyt_storage_best_age);
		}

		numberMinAge = (NumberPicker) findViewById(R.id.storage_min_age);
		numberMinAge.setRange(0, 102);
		numberMinAge.setCurrent(0);
		// Min age is hidden by the same best-age preference key as best age.
		if (!preferences.getBoolean("de.obvolio.android.use_editfield_best_age", true)) {
			numberMinAge.setVisibility(View.GONE);
			hideLabel(R.id.lyt_storage_min_age);
		}
		numberMaxAge = (NumberPicker) findViewById(R.id.storage_max_age);
		numberMaxAge.setRange(0, 102);
		numberMaxAge.setCurrent(2);

		// Keeps min below best and max above best when best moves. With min 5, setting best to 3
		// sets min to max(3-1, 0) = 2, and with max 5, setting best to 7 sets max to 8.
		numberBestAge.setOnChangeListener((picker, oldVal, newVal) -> {
			// make sure min age is less than best age
			if (numberMinAge.getCurrent() > 0 && newVal <= numberMinAge.getCurrent()) {
				numberMinAge.setCurrent(Math.max(newVal - 1, 0));
			}
			// make sure max age is greater than best age
			if (numberMaxAge.getCurrent() > 0 && newVal >= numberMaxAge.getCurrent()) {
				numberMaxAge.setCurrent(newVal + 1);
			}
		});

		// When a best age is set, a min at or above it pushes best to min+1 and then max to that
		// best+1. For example, min 4 with best 3 gives best 5 and max 6, even if max was larger
		// before. Without a best age, only max is pushed above min.
		numberMinAge.setOnChangeListener((picker, oldVal, newVal) -> {
			if (numberBestAge.getCurrent() > 0) {
				// make sure min age is less than best age
				if (newVal >= numberBestAge.getCurrent()) {
					numberBestAge.setCurrent(newVal + 1);
					numberMaxAge.setCurrent(numberBestAge.getCurrent() + 1);
				}
			}
			// make sure max age is greater than min age
			else if (numberMaxAge.getCurrent() > 0 && newVal >= numberMaxAge.getCurrent()) {
				numberMaxAge.setCurrent(newVal + 1);
			}
		});

		// A max at or below best pulls best down to max-1, but not below 0. Then, if a min is set,
		// it is lowered to max when best is still above 0, or to max-1 otherwise, in each case
		// only if max fell below it. Example: max 3, best 5, min 4 gives best 2 and min 3.
		numberMaxAge.setOnChangeListener((picker, oldVal, newVal) -> {
			// make sure max age is greater than best age
			if (numberBestAge.getCurrent() > 0 && newVal <= numberBestAge.getCurrent()) {
				numberBestAge.setCurrent(Math.max(newVal - 1, 0));
			}
			if (numberMinAge.getCurrent() > 0) {
				// make sure min age does not exceed max age
				if (numberBestAge.getCurrent() > 0) {
					if (newVal < numberMinAge.getCurrent()) {
						numberMinAge.setCurrent(newVal);
					}
				}
				// make sure max age is greater than min age
				else if (newVal < numberMinAge.getCurrent()) {
					numberMinAge.setCurrent(Math.max(newVal - 1, 0));
				}
			}
		});

		checkFavourite = (CheckBox) findViewById(R.id.storage_favourite);
		checkFavourite.setChecked(false);

		// setup event handlers
		setHookForEditTextName();
		// These handlers are attached before the intent is applied below, so filling the scancode
		// from the extras already runs the scancode watcher.
		setHookForEditTextScancode();
		setHookForEditTextScancodeFormat();
		setHookForButtonFoto(buttonFoto, LABEL_FRONT);
		setHookForButtonFoto(buttonFotoBack, LABEL_BACK);
		setHookForButtonScan();
		setHookForButtonLookupProductInfo();
		setHookForButtonRemoveScancode();
		setHookForButtonSelectFoto(buttonSelectFoto, LABEL_FRONT);
		setHookForButtonSelectFoto(buttonSelectFotoBack, LABEL_BACK);
		setHookForButtonRemoveFoto(buttonRemoveFoto, LABEL_FRONT);
		setHookForButtonRemoveFoto(buttonRemoveFotoBack, LABEL_BACK);
		setHookForEditTextSupplier();

		setHookForEditTextPrice();
		setHookForEditTextVolume();
		setHookForEditTextAlcoholStrength();
		setHookForEditTextNote();

		setHookForButtonSave();
		setHookForButtonCancel();

		// The launching intent can carry a scancode and a product. The scancode is applied first,
		// and the product then fills only what is still empty.
		Intent activityIntent = getIntent();
		setupScancodeFields(activityIntent);
		mergeFieldsFromProduct(activityIntent);

		updateScanButtons();
		// Results from ProductActivity are merged with the same fill-if-empty rules as the
		// intent's product; any other result code is only logged.
		lookupProductLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RESULT_OK) {
						mergeFieldsFromProduct(result.getData());
					} else {
						Timber.d("result from product lookup: %d", result.getResultCode());
					}
				});

		// This activity is the picker's listener, so later date changes update cal.
		dateStored = onCreateDateStored();

		// use AndroidX dispatcher to handle back key
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back goes through onBackPressedHandler, which asks for confirmation in the old
				// save/cancel mode and otherwise finishes without saving.
				onBackPressedHandler();
			}
		});
	}

	/**
	 * Fills the spinner with CellarUtil.getAllCurrencies and preselects defaultCurrency.
	 * getPosition returns -1 when that currency is not in the list, and the selection then falls
	 * back to the first entry.
	 */
	private void setupCurrencySpinner(Spinner spinnerCurrency2) {
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item);
		for (String currency : CellarUtil.getAllCurrencies()) {
			spinnerArrayAdapter.add(currency);
		}
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCurrency2.setAdapter(spinnerArrayAdapter);

		// preselect the default currency
		int pos = spinnerArrayAdapter.getPosition(defaultCurrency);
		spinnerCurrency2.setSelection((pos >= 0 ? pos : 0));
	}

	/** Returns array of vintage year strings for display */
	private String[] getVintageDisplayValues(int min, int max) {
		// With min 2020 and max 2023 the result has 4 entries: the empty-value text at index 0 for
		// min itself, then "2021", "2022" and "2023". Index i - min matches picker value i. Ranges
		// where min is not below max give an empty array.
		if (min >= max) {
			return new String[] {};
		}
		String[] result = new String[max - min + 1];
		result[0] = getResources().getText(R.string.report_empty_value).toString();
		for (int i = min + 1; i <= max; ++i) {
			result[i - min] = Integer.valueOf(i).toString();
		}
		return result;
	}

	/**
	 * In the old save/cancel mode back opens the cancel confirmation. Otherwise the activity
	 * finishes with no result set and nothing saved.
	 */
	private void onBackPressedHandler() {
		if (isUseOldschoolSaveCancel()) {
			showDialog(DIALOG_CANCEL_STORAGE);
		} else {
			finish();
		}
	}

	/**
	 * A label may be absent from the layout, so a missing view is ignored.
	 */
	private void hideLabel(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Attaches a suggestion list to an AutoCompleteTextView. A threshold of 1 shows suggestions
	 * after the first typed character.
	 */
	private AutoCompleteTextView onCreateAutoCompletionTextView(int viewId, String[] values) {
		AutoCompleteTextView text = (AutoCompleteTextView) findViewById(viewId);

		final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.autocompletion_list, values);
		text.setThreshold(1);

		// the interface OnKeyListener is for hardware keyboards - so we don't
		// get
		// the check against the list of suggested items - the next control will
		// be
		// focused
		text.setOnKeyListener((view, keyCode, event) -> {
			// If the event is a key-down event on the "enter" button
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				view.requestFocus(View.FOCUS_DOWN);
				// Consuming Enter or DPAD center moves focus to the next view below; other keys
				// pass through.
				return true;
			}
			return false;
		});
		text.setAdapter(adapter);

		return text;
	}

	/**
	 * Each suggestion query opens the shared DBAdapter, reads values for selectedCellar and closes
	 * it again, passing a tag that names the caller.
	 */
	private String[] getAllProducers() {
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllProducers");
		// only producers from that cellar
		String[] result = db.getAllProducers(selectedCellar);
		db.close("NewStorageActivity getAllProducers");
		return result;
	}

	private String[] getAllLocations() {
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllLocations");
		// only locations from that cellar, ignore locations
		// that have become obsolete because last storage moved to another place
		List<String> result = new ArrayList<>();
		// A known location is kept only if storagesMatchLocationCondition accepts its storages, so
		// places whose storages were all emptied long ago drop out of the suggestions.
		String[] locations = db.getAllLocations(selectedCellar);
		for (String location : locations) {
			List<CellarStorage> storages = db.getStoragesByLocation(selectedCellar, location);

			if (storagesMatchLocationCondition(storages)) {
				result.add(location);
			}
		}
		db.close("NewStorageActivity getAllLocations");
		return result.toArray(new String[] {});
	}

	/**
	 * Returns true at the first storage that is not empty or was modified within the last 30 days
	 * (2592000 seconds, 30 × 86400, converted to milliseconds). An empty list, or one holding only
	 * older empty storages, gives false. For example, an empty storage last changed 31 days ago is
	 * skipped.
	 */
	private boolean storagesMatchLocationCondition(List<CellarStorage> storages) {
		long currentTimeStamp = new Date().getTime();
		for (CellarStorage storage : storages) {
			// empty storages only count if they were modified within the last 30 days
			if (storage.isEmpty() && !storage.getModified().after(new Date(currentTimeStamp - 2592000L * 1000L))) {
				continue;
			}
			return true;
		}
		return false;
	}

	private String[] getAllAppellations() {
		// The resource array of default values is handed to the query together with the cellar.
		String[] Default = getResources().getStringArray(R.array.appellations_array);
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllAppellations");
		String[] result = db.getAllAppellations(selectedCellar, Default);
		db.close("NewStorageActivity getAllAppellations");
		return result;
	}

	private String[] getAllRegions() {
		String[] Default = getResources().getStringArray(R.array.regions_array);
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllRegions");
		String[] result = db.getAllRegions(selectedCellar, Default);
		db.close("NewStorageActivity getAllRegions");
		return result;
	}

	private String[] getAllCountries() {
		String[] Default = getResources().getStringArray(R.array.countries_array);
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllCountries");
		String[] result = db.getAllCountries(selectedCellar, Default);
		db.close("NewStorageActivity getAllCountries");
		return result;
	}

	private String[] getAllCategories() {
		String[] Default = getResources().getStringArray(R.array.categories_array);
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllCategories");
		String[] result = db.getAllTypes(selectedCellar, Default);
		db.close("NewStorageActivity getAllCategories");
		return result;
	}

	private String[] getAllVarietals() {
		String[] Default = getResources().getStringArray(R.array.varietals_array);
		DBAdapter db = DBAdapter.getInstance();

		db.open("NewStorageActivity getAllVarietals");
		String[] result = db.getAllVarietals(selectedCellar, Default);
		db.close("NewStorageActivity getAllVarietals");
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mn_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In the old mode saving asks for confirmation first; otherwise it saves and finishes at
		// once.
		if (item.getItemId() == R.id.save) {
			if (isUseOldschoolSaveCancel()) {
				showDialog(DIALOG_SAVE_STORAGE);
			} else {
				// if we don't use dialog - storage must
				// be saved immediately/without asking!
				handleDialogSaveStorage();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a dialog for the ids used with showDialog; unknown ids yield null.
		switch (id) {
			case DIALOG_SAVE_STORAGE:
				return createDialogSaveStorage().create();
			case DIALOG_CANCEL_STORAGE:
				return createDialogCancelStorage().create();
			default:
				return null;
		}
	}

	/**
	 * The confirmation cannot be dismissed with back. Yes saves and finishes, and no only closes
	 * the dialog.
	 */
	private AlertDialog.Builder createDialogSaveStorage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.save_title)
				.setCancelable(false)
				.setPositiveButton(R.string.msg_yes, (dialog, id) -> handleDialogSaveStorage())
				.setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
		return builder;
	}

	/**
	 * finish runs whether or not the insert succeeded; onSaveStorage reports the outcome only
	 * through a toast.
	 */
	private void handleDialogSaveStorage() {
		saveStorage();
		// return out of this activity
		finish();
	}

	private AlertDialog.Builder createDialogCancelStorage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.cancel_title)
				.setCancelable(false)
				.setPositiveButton(R.string.msg_yes, (dialog, id) -> handleDialogCancelStorage())
				.setNegativeButton(R.string.msg_no, (dialog, id) -> dialog.cancel());
		return builder;
	}

	/**
	 * Discards the form and reports RESULT_CANCELED to the caller.
	 */
	private void handleDialogCancelStorage() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void setHookForEditTextName() {

		setHookForEditText(editName);
		// Gaining focus keeps the soft keyboard hidden through the window input mode, and losing
		// focus refreshes the scan buttons.
		editName.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				updateScanButtons();
			}
		});

		editName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int a, int b, int c) {
				// Edits to the name also recompute the scancode format and the button visibility
				// from the current scancode.
				updateScancodeFormat();
				updateScanButtons();
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int a, int b, int c) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	private void setHookForEditTextScancode() {
		setHookForEditText(editScancode);
		editScancode.setFocusable(true);
		editScancode.setFocusableInTouchMode(true);
		// The IME done action, focus loss and text changes all rederive the format from the
		// scancode and update the buttons, so the format field follows the latest scancode text.
		editScancode.setOnEditorActionListener((textView, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				updateScancodeFormat();
				updateScanButtons();
				return true;
			} else {
				return false;
			}
		});
		editScancode.setOnFocusChangeListener((view, hasFocus) -> {
			if (!hasFocus) {
				// try to determine scan code format if not provided
				updateScancodeFormat();
				hideKeyboard(editScancode);
				updateScanButtons();
			}
		});
		editScancode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int a, int b, int c) {
				updateScancodeFormat();
				updateScanButtons();
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int a, int b, int c) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Overwrites the format field with the format CellarUtil.getGtinFormat derives from the
	 * scancode. This replaces any format set earlier by the intent, a product or the scanner.
	 */
	private void updateScancodeFormat() {
		String format = CellarUtil.getGtinFormat(editScancode.getText().toString());
		editScancodeFormat.setText(format);
	}

	/**
	 * If the InputMethodManager is null, nothing happens.
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void setHookForEditTextScancodeFormat() {
		setHookForEditText(editScancodeFormat);
		// The format field is disabled, so only code changes it.
		editScancodeFormat.setEnabled(false);
	}

	private void setHookForEditTextSupplier() {

		// The supplier field accepts no typing. setOnClickListener below makes the view clickable
		// again, so a tap opens the supplier picker.
		textSupplier.setFocusable(false);
		textSupplier.setFocusableInTouchMode(false);
		textSupplier.setClickable(false);
		textSupplier.setLongClickable(false);
		textSupplier.setCursorVisible(false);

		textSupplier.setOnClickListener(v -> createDialogSelectSupplier());
	}

	private void setHookForEditTextPrice() {
		setHookForEditText(editPrice);
	}

	private void setHookForEditTextVolume() {
		setHookForEditText(editVolume);
	}

	private void setHookForEditTextAlcoholStrength() {
		setHookForEditText(editAlcoholStrength);
	}

	private void setHookForEditTextNote() {
		setHookForEditText(editNote, true); // true: means allow text to contain multiple lines
	}

	private void setHookForEditText(EditText editText) {
		setHookForEditText(editText, false);
	}

	/**
	 * Installs two handlers. Single-line fields move focus down on Enter or DPAD center instead of
	 * taking the key, while multiline fields let it through; gaining focus keeps the soft keyboard
	 * hidden.
	 */
	private void setHookForEditText(EditText editText, boolean acceptMultiline) {
		editText.setOnKeyListener((view, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& !acceptMultiline
					&& ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				view.requestFocus(View.FOCUS_DOWN);
				return true;
			}
			return false;
		});
		editText.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		});
	}

	private void createDialogSelectSupplier() {
		Intent intent = new Intent(NewStorageActivity.this, SupplierCellarSelectActivity.class);
		// Request code 10 is matched in onActivityResult, which passes the chosen cellar to
		// handleSelectSupplierCellar.
		startActivityForResult(intent, 10);
	}

	/**
	 * The camera app writes the full picture to the label's fixed temp file through the
	 * FileProvider URI given as EXTRA_OUTPUT. handleCameraPicture later reads that file, not the
	 * result intent. If there is no camera app, the failure is only logged.
	 */
	private void startCameraIntent(int whichLabel) {
		Uri outputFileUri;

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File photoFile = getTempFile(whichLabel);
		outputFileUri = FileProvider.getUriForFile(this,
				"de.obvolio.android.provider",
				photoFile);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		try {
			startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST);
		} catch (ActivityNotFoundException e) {
			Timber.e(e, "failed to start activity %s: %s", takePictureIntent, e.getMessage());
		}
	}

	/**
	 * Both listeners record the label in the static whichLabel before starting the camera, so the
	 * returned picture can be assigned. They return false, leaving the event to the button's
	 * default handling.
	 */
	private void setHookForButtonFoto(Button buttonFoto, int whichLabel) {
		buttonFoto.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up

					NewStorageActivity.whichLabel = whichLabel;
					Timber.d("onKeyListener whichLabel: %s", whichLabel);

					startCameraIntent(whichLabel);
				}
			}
			return false;
		});
		buttonFoto.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				NewStorageActivity.whichLabel = whichLabel;
				Timber.d("onTouchListener whichLabel: %s", whichLabel);

				startCameraIntent(whichLabel);
			}
			return false;
		});
	}

	/**
	 * Starts the scanner on key-up of Enter or DPAD center, or on touch release, and consumes that
	 * event.
	 */
	private void setHookForButtonScan() {
		buttonScan.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					startScanActivity();
					return true;
				}
			}
			return false;
		});

		buttonScan.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				startScanActivity();
				return true;
			}
			return false;
		});
	}

	/**
	 * Opens the document picker for images. ACTION_OPEN_DOCUMENT is what lets handleSelectPicture
	 * take a persistable read permission on the returned URI. If no picker exists, this is logged
	 * and shown as a toast.
	 */
	private void startSelectIntent() {
		Intent i = new Intent();

		i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setType("image/*");

		try {
			startActivityForResult(i, SELECT_PICTURE_REQUEST);
		} catch (android.content.ActivityNotFoundException ex) {
			Timber.e("%s", getText(R.string.msg_activity_not_found));
			showToast(R.string.msg_activity_not_found);
		}
	}

	/**
	 * Passes name and scancode to ProductSelectActivity. Its result arrives under
	 * SELECT_PRODUCT_REQUEST and goes to handleSelectProduct, which overwrites name, scancode and
	 * format.
	 */
	private void lookupProduct(String name, String scancode, String scancodeFormat) {

		Intent i = new Intent(this,
				ProductSelectActivity.class);
		i.putExtra("de.obvolio.android.name", name);
		i.putExtra("de.obvolio.android.scancode", scancode);
		i.putExtra("de.obvolio.android.scancode_format", scancodeFormat);

		startActivityForResult(i, SELECT_PRODUCT_REQUEST);
	}

	private void setHookForButtonLookupProductInfo() {
		// An empty click listener is set so that performClick in the handlers below finds a
		// listener.
		buttonLookupProductInfo.setOnClickListener(view -> {
			// View has OnClickListener();
		});
		buttonLookupProductInfo.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Perform action on up
				if (!view.hasOnClickListeners()) {
					view.callOnClick();
				} else {
					view.performClick();
				}
				// On touch release the lookup starts with the current scancode, and the event is
				// consumed.
				launchProductActivity(editScancode.getText().toString());
				return true;
			}
			return false;
		});
		buttonLookupProductInfo.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					launchProductActivity(editScancode.getText().toString());
					view.performClick();
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * Opens ProductActivity with the scancode and a template holding name and country. Its result
	 * comes back through lookupProductLauncher into mergeFieldsFromProduct.
	 */
	private void launchProductActivity(String scancode) {
		Intent intent = new Intent(this,
				ProductActivity.class);
		intent.putExtra("de.obvolio.android.scancode", scancode);
		intent.putExtra("de.obvolio.android.storage_template", getStorageAsTemplate());
		lookupProductLauncher.launch(intent);
	}

	/**
	 * Only the form's name and country are copied into the template.
	 */
	private CellarStorage getStorageAsTemplate() {
		CellarStorage template = new CellarStorage();
		template.setName(getEditName().getText().toString());
		template.setCountry(getEditCountry().getText().toString());

		return template;
	}

	private void setHookForButtonRemoveScancode() {
		// Hidden at start; updateScanButtons shows it once a scancode exists.
		buttonRemoveScancode.setVisibility(View.GONE);
		buttonRemoveScancode.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					clearScancode();
					view.performClick();
					return true;
				}
			}
			return false;
		});
		buttonRemoveScancode.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clearScancode();
				view.performClick();
				return true;
			}
			return false;
		});
	}

	/**
	 * Clearing the scancode also fires its watcher, which empties the format again and hides both
	 * scan buttons.
	 */
	private void clearScancode() {
		getEditScancode().setText("");
		getEditScancodeFormat().setText("");
		getButtonRemoveScancode().setVisibility(View.GONE);
	}

	/**
	 * Same pattern as the camera buttons but for the gallery picker; these listeners consume the
	 * event.
	 */
	private void setHookForButtonSelectFoto(Button buttonFoto, int whichLabel) {

		buttonFoto.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					NewStorageActivity.whichLabel = whichLabel;

					startSelectIntent();
					return true;
				}
			}
			return false;
		});
		buttonFoto.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Perform action on up
				NewStorageActivity.whichLabel = whichLabel;

				startSelectIntent();
				return true;
			}
			return false;
		});
	}

	private void setHookForButtonSave() {
		// Key-up on Enter or DPAD center and touch release both save the same way the menu item
		// does.
		buttonSave.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					if (isUseOldschoolSaveCancel()) {
						showDialog(DIALOG_SAVE_STORAGE);
					} else {
						handleDialogSaveStorage();
					}
					return true;
				}
			}
			return false;
		});
		buttonSave.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isUseOldschoolSaveCancel()) {
					showDialog(DIALOG_SAVE_STORAGE);
				} else {
					handleDialogSaveStorage();
				}
				return true;
			}
			return false;
		});
	}

	/**
	 * The remove button starts hidden and becomes visible when setImageLabel or setImageLabelBack
	 * loads a picture.
	 */
	private void setHookForButtonRemoveFoto(Button buttonFoto, int whichLabel) {
		buttonFoto.setVisibility(View.GONE);

		buttonFoto.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					clearLabel(whichLabel);
					return true;
				}
			}
			return false;
		});
		buttonFoto.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clearLabel(whichLabel);
				return true;
			}
			return false;
		});
	}

	/**
	 * Hides the image, drops the thumbnail and sets the state to STATE_LABEL_DELETED, which makes
	 * saving write an empty label. Label values other than front and back are only logged.
	 */
	private void clearLabel(int whichLabel) {
		if (whichLabel == LABEL_FRONT) {
			getImageLabel().setVisibility(View.GONE);
			getImageLabel().setImageBitmap(null);
			thumbnailLabel = null;
			stateLabel = STATE_LABEL_DELETED;
			label = null;
			getButtonRemoveFoto().setVisibility(View.GONE);
		} else if (whichLabel == LABEL_BACK) {
			getImageLabelBack().setVisibility(View.GONE);
			getImageLabelBack().setImageBitmap(null);
			thumbnailLabelBack = null;
			stateLabelBack = STATE_LABEL_DELETED;
			labelBack = null;
			getButtonRemoveFotoBack().setVisibility(View.GONE);
		} else {
			Timber.w("unknown label requested in clearLabel(): %s", whichLabel);
		}
	}

	/**
	 * Starts the picker on today's date and registers this activity as its listener, so
	 * onDateChanged keeps cal in step.
	 */
	DatePicker onCreateDateStored() {

		DatePicker datePicker = (DatePicker) findViewById(R.id.storage_stored);
		datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
				Calendar.getInstance().get(Calendar.MONTH),
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH), this);
		return datePicker;
	}

	/**
	 * Builds the storage from the current views and inserts it. Number fields go through
	 * parseNumber: an empty price or volume becomes 0.0, and an empty alcohol strength, sugar or
	 * acidity becomes -1.0.
	 */
	public void onSaveStorage() {
		CellarStorage storage = new CellarStorage();
		storage.setCellar(CellarUtil.getDefaultCellar(this));
		storage.setName(editName.getText().toString());
		storage.setScancode(editScancode.getText().toString());
		storage.setScancodeFormat(editScancodeFormat.getText().toString());
		storage.setVintage(numberVintage.getCurrent());
		storage.setCountry(editCountry.getText().toString());
		storage.setProducer(editProducer.getText().toString());
		storage.setAppellation(editAppellation.getText().toString());
		storage.setRegion(editRegion.getText().toString());
		storage.setLocation(editLocation.getText().toString());
		storage.setType(editType.getText().toString());
		storage.setVarietal(editVarietal.getText().toString());
		storage.setSupplierCellar(selectedSupplierCellar);
		// The second argument, the fresh storage's own value, is what parseNumber returns when the
		// text parses in neither format.
		storage.setPrice(parseNumber(editPrice, storage.getPrice(), 0.0));
		storage.setCurrency((String) getSpinnerCurrency().getSelectedItem());
		storage.setVolume(parseNumber(editVolume, storage.getVolume(), 0.0));
		storage.setAlcoholStrength(parseNumber(editAlcoholStrength, storage.getAlcoholStrength(),
				-1.0));
		storage.setSugar(parseNumber(editSugar, storage.getSugar(), -1.0));
		storage.setAcidity(parseNumber(editAcidity, storage.getAcidity(), -1.0));
		storage.setRating(barRating.getRating());
		storage.setNote(editNote.getText().toString());
		storage.setInitialStorageCount(numberInitialCount.getCurrent());
		storage.setCurrentStorageCount(numberCurrentCount.getCurrent());
		storage.setBestAge(numberBestAge.getCurrent());
		storage.setMinAge(numberMinAge.getCurrent());
		storage.setMaxAge(numberMaxAge.getCurrent());
		storage.setFavouriteAsBoolean(getCheckFavourite().isChecked() ? 1 : 0);
		// The stored date comes from cal, which onDateChanged updates, not from the DatePicker
		// directly.
		storage.setStored(cal.getTime());

		DBAdapter db = DBAdapter.getInstance();
		db.open("NewStorageActivity onSaveStorage");

		// Labels are resolved only after a successful insert, so a failed insert copies or
		// downloads no image. The resolved labels are written with a second update, and the
		// database is closed on both paths.
		if (db.insertStorage(storage) > -1) {
			Timber.i("inserted storage %s", storage);
			db.insertAuditEntry(AuditEntry.ACTION_STORAGE_CREATED, storage.getUuid());
			// The values passed in are the fresh storage's own labels, and they are returned as
			// they are when the state is STATE_LABEL_UNCHANGED.
			storage.setLabel(makeLabelForStorage(storage, storage.getLabel()));
			storage.setLabelBack(makeLabelBackForStorage(storage, storage.getLabelBack()));
			if (!db.updateStorage(storage)) {
				Timber.e("updating labels for storage " + storage + " failed");
			}
			db.close("NewStorageActivity onSaveStorage");

			showToast(R.string.msg_storage_created, storage.getName());
		} else {
			showToast(R.string.msg_storage_created_failed);
			Timber.e("inserting storage %s failed", storage);
			db.close("NewStorageActivity onSaveStorage");
		}
	}

	/**
	 * Turns the front label state into the label string to store. Unchanged keeps label and
	 * deleted gives "". A camera photo is copied from the front temp file, and a gallery pick is
	 * copied from its URI, or kept as the URI string when useExternalStore is set. A failed copy
	 * returns null.
	 */
	String makeLabelForStorage(CellarStorage storage, String label) {

		LabelRepository repository = new LabelRepository(this);

		switch (getLabelState()) {
			case STATE_LABEL_UNCHANGED:
				// just do nothing - leave label as is
				return label;
			case STATE_LABEL_DELETED:
				return "";
			case STATE_LABEL_FROM_CAMERA:
				try {
					File savedPhoto = getTempFile(NewStorageActivity.LABEL_FRONT);
					return repository.insertLabelForStorage(storage, savedPhoto.getAbsolutePath());
				} catch (IOException e) {
					Timber.e("inserting label for storage %s from camera failed (%s)", storage,
							e.getMessage());
					return null;
				}
			case STATE_LABEL_FROM_GALLERY:
				try {
					return isUseExternalStore()
							? getLabel()
							: repository.insertLabelForStorage(storage, Uri.parse(getLabel()));
				} catch (IOException e) {
					Timber.e("inserting label for storage %s from gallery failed (%s)", storage,
							e.getMessage());
					return null;
				}
			// The download runs asynchronously. The chosen file name is returned at once and saved
			// before the file exists, and both callbacks only log.
			case STATE_LABEL_FROM_URL:
				// Here we have to download the label
				String fileName = CellarUtil.getUniquePathname(this, getLabel());
				File path = getFilesDir();
				Context context = this;
				ImageUtil.INSTANCE.downloadImage(context, getLabel(), path, fileName,
						file -> {
							Timber.tag("Download").d("Downloaded to: %s", file.getAbsolutePath());
							return null;
						},
						error -> {
							Timber.tag("Download").d("Failed to download %s: %s", fileName, error.getMessage());
							return null;
						});
				return fileName;
			default:
				return label;
		}
	}

	/**
	 * Same mapping as makeLabelForStorage for the back label, using stateLabelBack, the back temp
	 * file and insertLabelBackForStorage.
	 */
	String makeLabelBackForStorage(CellarStorage storage, String labelBack) {
		LabelRepository repository = new LabelRepository(this);

		switch (getLabelBackState()) {
			case NewStorageActivity.STATE_LABEL_UNCHANGED:
				return labelBack;
			case NewStorageActivity.STATE_LABEL_DELETED:
				return "";
			case NewStorageActivity.STATE_LABEL_FROM_CAMERA:
				try {
					File savedPhoto = getTempFile(NewStorageActivity.LABEL_BACK);
					return repository.insertLabelBackForStorage(storage,
							savedPhoto.getAbsolutePath());
				} catch (IOException e) {
					Timber.e("inserting label back for storage " + storage + " failed");
					return null;
				}
			case NewStorageActivity.STATE_LABEL_FROM_GALLERY:
				try {
					return isUseExternalStore()
							? getLabelBack()
							: repository
							.insertLabelBackForStorage(storage, Uri.parse(getLabelBack()));
				} catch (IOException e) {
					Timber.e("inserting back label for storage " + storage + " failed");
					return null;
				}
			case NewStorageActivity.STATE_LABEL_FROM_URL:
				String fileName = CellarUtil.getUniquePathname(this, getLabelBack());
				File path = getFilesDir();
				Context context = this;
				ImageUtil.INSTANCE.downloadImage(context, getLabelBack(), path, fileName,
						file -> {
							Timber.tag("Download").d("Downloaded to: %s", file.getAbsolutePath());
							return null;
						},
						error -> {
							Timber.tag("Download").d("Failed to download %s: %s", fileName, error.getMessage());
							return null;
						});
				return fileName;
			default:
				return labelBack;
		}
	}

	/**
	 * Only positive numbers are written, formatted in the device locale; zero or a negative value
	 * leaves the field as it is.
	 */
	protected void formatNumber(EditText editText, double number) {
		if (editText != null && number > 0.0) {
			editText.setText(df.format(number));
		}
	}

	// parsing user-entered number also accepts american format numbers
	protected double parseNumber(EditText editText, double defaultValue, double emptyValue) {
		String stringValue = editText.getText().toString();
		double result = defaultValue;
		// Empty text returns emptyValue, so callers can tell an untouched field from an entered 0.
		if (TextUtils.isEmpty(stringValue)) {
			// return emptyValue if edit field empty
			return emptyValue;
		}

		// number format from the users locale
		String numStr = stringValue;
		// Every '.' is replaced by the locale's decimal separator before df parses, so in a German
		// locale "12.5" becomes "12,5" and parses as 12.5. df.parse stops at the first character
		// it cannot use, so only text without a number at its start throws.
		try {
			// replace . by the locale's decimal separator
			numStr = stringValue.replace('.',
					((DecimalFormat) df).getDecimalFormatSymbols().getDecimalSeparator());

			if (!TextUtils.isEmpty(numStr)) {
				result = df.parse(numStr).doubleValue();
			}

		} catch (Exception e) {
			// just ignore the exception, try the other number format
			try {
				// The US parser receives the text already modified above. If it also fails, a
				// warning is logged and defaultValue is returned.
				result = dfUs.parse(numStr).doubleValue();
			} catch (ParseException e1) {
				// ignore both parse errors, just report the value ignored
				Timber.w("Value cannot be parsed: %s", editText.getText().toString());
			}
		}

		return result;
	}

	private void saveStorage() {
		// create storage tuple from views
		onSaveStorage();
	}

	private void setHookForButtonCancel() {
		// Cancel always asks for confirmation, since these buttons are shown only in the old
		// save/cancel mode.
		buttonCancel.setOnKeyListener((view, keyCode, event) -> {
			if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				// Perform action on key press
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// Perform action on key up
					showDialog(DIALOG_CANCEL_STORAGE);
					return true;
				}
			}
			return false;
		});
		buttonCancel.setOnTouchListener((view, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				showDialog(DIALOG_CANCEL_STORAGE);
				return true;
			}
			return false;
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// Routes each request code to its handler; codes not listed go to the superclass.
		switch (requestCode) {
			case 167:
				// For request 167 the camera is started again for the recorded whichLabel once
				// READ_EXTERNAL_STORAGE is granted. Otherwise a short toast reports the denial.
				if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
					Timber.i("starting camera after permission was granted");
					startCameraIntent(whichLabel);
				} else {
					showToastShort(R.string.message_permission_denied_read_storage);
				}
				break;
			case 4712:
				// Results for request 4712 go to handleScancode.
				handleScancode(resultCode, resultData);
				return;
			case CAMERA_PIC_REQUEST:

				if (resultCode == RESULT_OK) {
					handleCameraPicture(resultData);
				} else {
					showToast(R.string.msg_no_foto_taken);
				}
				break;
			case SELECT_PICTURE_REQUEST:

				if (resultCode == RESULT_OK) {
					handleSelectPicture(resultData);
				} else {
					showToast(R.string.msg_no_foto_selected);
				}
				break;
			case SELECT_PRODUCT_REQUEST:

				if (resultCode == RESULT_OK) {
					handleSelectProduct(resultData);
				} else {
					showToast(R.string.msg_no_product_selected);
				}
				break;
			case 10:
				if (resultCode == RESULT_OK) {
					handleSelectSupplierCellar(resultData);
				} else {
					showToast(R.string.msg_no_supplier_selected);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, resultData);
		}
	}

	/**
	 * Requires RESULT_OK and extras, and getScanResult supplies code and format. Setting the code
	 * fires the watcher first, then the scanned format overwrites the derived one, and the product
	 * lookup starts right away.
	 */
	private void handleScancode(int resultCode, Intent intent) {
		if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
			ScanResult scanResult = getScanResult(intent);
			editScancode.setText(scanResult.scancode);
			editScancodeFormat.setText(scanResult.scancodeFormat);
			updateScanButtons();
			launchProductActivity(scanResult.scancode);
		}
	}

	private void handleSelectProduct(Intent resultData) {

		// Name, scancode and format are always overwritten. The other fields are filled only where
		// empty, and numbers only when above 0.
		Serializable product = resultData.getSerializableExtra("de.obvolio.android.product");
		if (product != null) {
			ProductInformation result = (ProductInformation) product;

			fillTextView(getEditName(), result.getName(), true);
			fillTextView(getEditScancode(), result.getScancode(), true);
			fillTextView(getEditScancodeFormat(), result.getScancodeFormat(), true);
			fillTextView(getEditCountry(), result.getCountry());
			fillNumberPicker(getNumberVintage(), result.getVintage(),
					CellarStorage.UNKNOWN_VINTAGE);
			fillTextView(getEditRegion(), result.getRegion());
			fillTextView(getEditProducer(), result.getProducer());
			fillTextView(getEditVarietal(), result.getVarietal());
			fillTextView(getEditType(), result.getType());
			fillTextItem(getEditNote(), result.getNote());
			fillTextView(getEditAlcoholStrength(), result.getAlcoholStrength());
			fillTextView(getEditVolume(), result.getVolume());
			fillTextView(getEditPrice(), result.getPrice());

			// Runs after the product's format was written, so the format shown is the one derived
			// from the scancode.
			updateScancodeFormat();
			updateScanButtons();
		}
	}

	/**
	 * The chosen Cellar is kept for onSaveStorage, and its name is shown in the supplier field.
	 */
	private void handleSelectSupplierCellar(Intent resultData) {
		Serializable cellar = resultData.getSerializableExtra("de.obvolio.android.supplier_cellar");
		if (cellar != null) {
			selectedSupplierCellar = (Cellar) cellar;
			textSupplier.setText(((Cellar) cellar).getName());
		}
	}

	/**
	 * Sets the year only while the picker still shows defaultValue and the year is not 0.
	 */
	private void fillNumberPicker(NumberPicker view, int year, int defaultValue) {
		if (view.getCurrent() == defaultValue && year != 0) {
			view.setCurrent(year);
		}
	}

	/**
	 * With forceOverwrite the value is written even when it is empty; otherwise only a non-empty
	 * value goes into an empty field.
	 */
	private void fillTextView(TextView editText, String value, boolean forceOverwrite) {
		// overwrite (name | scancode | scancode format) fields in
		// case text is empty or user forces the action
		if (forceOverwrite) {
			editText.setText(value);
		} else if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(editText.getText())) {
			editText.setText(value);
		}
	}

	private void fillTextView(TextView editText, String value) {
		fillTextView(editText, value, false);
	}

	/**
	 * Same "%f" rule as setupFieldIfEmpty: 13.5 becomes "13.500000" in a US locale, written only
	 * into an empty field and only for values above 0.
	 */
	private void fillTextView(TextView editText, double value) {
		if (value > 0.0) {
			if (TextUtils.isEmpty(editText.getText())) {
				editText.setText(String.format(Locale.getDefault(), "%f", value));
			}
		}
	}

	/**
	 * The result intent is not read; the picture is the temp file the camera wrote to.
	 */
	private void handleCameraPicture(Intent resultData) {
		// if no label button was recorded, guess the label from the temporary files
		if (whichLabel != LABEL_FRONT && whichLabel != LABEL_BACK) {
			File frontLabel = getTempFile(LABEL_FRONT);
			File backLabel = getTempFile(LABEL_BACK);
			// check if temporary file for front label or back label already
			// exists
			if (frontLabel.exists()) {
				// If both files exist the newer one wins; a back file modified after the front
				// file gives LABEL_BACK. Temp files are reused, so a file from an earlier photo
				// can still be present.
				if (backLabel.exists()) {
					// use the file modified last
					whichLabel = frontLabel.lastModified() > backLabel.lastModified() ? LABEL_FRONT
							: LABEL_BACK;
				} else {
					// only front label is set
					whichLabel = LABEL_FRONT;
				}
			} else {
				if (backLabel.exists()) {
					// only back label is set
					whichLabel = LABEL_BACK;
				} else {
					// With neither file, whichLabel stays LABEL_NONE and the switch below only
					// logs.
					Timber.e("neither front label nor back label found - strange");
				}
			}

		}

		switch (whichLabel) {
			case LABEL_FRONT:
				setImageLabel(getTempFile(whichLabel), STATE_LABEL_FROM_CAMERA);
				break;
			case LABEL_BACK:
				setImageLabelBack(getTempFile(whichLabel), STATE_LABEL_FROM_CAMERA);
				break;
			default:
				Timber.w("whichLabel in handleCameraPicture unknown: %s", whichLabel);
				break;
		}

	}

	/**
	 * Keeps the URI string in label or labelBack, shows the image, and takes a persistable read
	 * grant so the URI can still be read when saving. A null URI changes nothing.
	 */
	private void handleSelectPicture(Intent resultData) {
		Uri selectedImage = resultData.getData();

		if (selectedImage != null) {
			String label = selectedImage.toString();

			switch (whichLabel) {
				case LABEL_FRONT:
					// get path to the label for storing it later
					// in
					// storage record
					this.label = label;
					setImageLabel(selectedImage, STATE_LABEL_FROM_GALLERY);
					takePersistableReadPermission(selectedImage);
					break;

				case LABEL_BACK:
					// get path to the label for storing it later
					// in
					// storage record
					this.labelBack = label;
					setImageLabelBack(selectedImage, STATE_LABEL_FROM_GALLERY);
					takePersistableReadPermission(selectedImage);
					break;
				default:
					Timber.w("whichLabel in handleSelectPicture unknown: %s", whichLabel);
					break;
			}
		}
	}

	/**
	 * Applies to URIs returned for ACTION_OPEN_DOCUMENT, the action requested in
	 * startSelectIntent.
	 */
	private void takePersistableReadPermission(Uri selectedImage) {
		// keep reference to label by taking permission
		getContentResolver().takePersistableUriPermission(selectedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * Shows the scaled picture and adopts the given state. If loading fails the view is cleared
	 * and the state falls back to STATE_LABEL_UNCHANGED, so saving keeps the record's existing
	 * label.
	 */
	private void setImageLabel(Uri path, int code) {

		thumbnailLabel = getImageFromUri(path);
		imageLabel.setImageBitmap(thumbnailLabel);

		if (thumbnailLabel != null) {
			stateLabel = code;
			imageLabel.setVisibility(View.VISIBLE);
			buttonRemoveFoto.setVisibility(View.VISIBLE);
		} else {
			stateLabel = STATE_LABEL_UNCHANGED;
		}
	}

	/**
	 * Same as the Uri version, reading from a file such as the camera temp file.
	 */
	private void setImageLabel(File path, int code) {

		thumbnailLabel = getImageFromFile(path);
		imageLabel.setImageBitmap(thumbnailLabel);

		if (thumbnailLabel != null) {
			stateLabel = code;
			imageLabel.setVisibility(View.VISIBLE);
			buttonRemoveFoto.setVisibility(View.VISIBLE);
		} else {
			stateLabel = STATE_LABEL_UNCHANGED;
		}

	}

	/**
	 * Back-label counterpart of setImageLabel, with the same fallback to STATE_LABEL_UNCHANGED
	 * when loading fails.
	 */
	private void setImageLabelBack(Uri path, int code) {

		thumbnailLabelBack = getImageFromUri(path);
		imageLabelBack.setImageBitmap(thumbnailLabelBack);

		if (thumbnailLabelBack != null) {
			stateLabelBack = code;
			imageLabelBack.setVisibility(View.VISIBLE);
			buttonRemoveFotoBack.setVisibility(View.VISIBLE);
		} else {
			stateLabelBack = STATE_LABEL_UNCHANGED;
		}
	}

	private void setImageLabelBack(File path, int code) {

		thumbnailLabelBack = getImageFromFile(path);
		imageLabelBack.setImageBitmap(thumbnailLabelBack);

		if (thumbnailLabelBack != null) {
			stateLabelBack = code;
			imageLabelBack.setVisibility(View.VISIBLE);
			buttonRemoveFotoBack.setVisibility(View.VISIBLE);
		} else {
			stateLabelBack = STATE_LABEL_UNCHANGED;
		}
	}

	/**
	 * Scales to the screen width in pixels. A read failure gives null, which callers treat as no
	 * picture.
	 */
	private Bitmap getImageFromUri(Uri uri) {
		try {
			int targetWidth = getResources().getDisplayMetrics().widthPixels;
			return new BitmapScaler(this, uri, targetWidth).getScaled();
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap getImageFromFile(File file) {
		try {
			int targetWidth = getResources().getDisplayMetrics().widthPixels;
			return new BitmapScaler(file, targetWidth).getScaled();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Accessors for views and label state; clearLabel, clearScancode, handleSelectProduct and the
	 * label methods go through them.
	 */
	public Button getButtonRemoveScancode() {
		return buttonRemoveScancode;
	}

	public Button getButtonLookupProductInfo() {
		return buttonLookupProductInfo;
	}

	public Button getButtonRemoveFoto() {
		return buttonRemoveFoto;
	}

	public Button getButtonRemoveFotoBack() {
		return buttonRemoveFotoBack;
	}

	public EditText getEditName() {
		return editName;
	}

	public TextView getEditScancode() {
		return editScancode;
	}

	public EditText getEditScancodeFormat() {
		return editScancodeFormat;
	}

	public ImageView getImageLabel() {
		return imageLabel;
	}

	public ImageView getImageLabelBack() {
		return imageLabelBack;
	}

	public String getLabel() {
		return label;
	}

	public String getLabelBack() {
		return labelBack;
	}

	public int getLabelState() {
		return stateLabel;
	}

	public int getLabelBackState() {
		return stateLabelBack;
	}

	public EditText getEditCountry() {
		return editCountry;
	}

	public NumberPicker getNumberVintage() {
		return numberVintage;
	}

	public NumberPicker getNumberInitialCount() {
		return numberInitialCount;
	}

	public NumberPicker getNumberCurrentCount() {
		return numberCurrentCount;
	}

	public EditText getEditProducer() {
		return editProducer;
	}

	public EditText getEditRegion() {
		return editRegion;
	}

	public EditText getEditSugar() {
		return editSugar;
	}

	public EditText getEditAcidity() {
		return editAcidity;
	}

	public EditText getEditLocation() {
		return editLocation;
	}

	public EditText getEditType() {
		return editType;
	}

	public EditText getEditVarietal() {
		return editVarietal;
	}

	public TextView getTextSupplier() {
		return textSupplier;
	}

	public EditText getEditPrice() {
		return editPrice;
	}

	public Spinner getSpinnerCurrency() {
		return spinnerCurrency;
	}

	public EditText getEditVolume() {
		return editVolume;
	}

	public EditText getEditAlcoholStrength() {
		return editAlcoholStrength;
	}

	public RatingBar getBarRating() {
		return barRating;
	}

	public EditText getEditNote() {
		return editNote;
	}

	public NumberPicker getNumberMinAge() {
		return numberMinAge;
	}

	public NumberPicker getNumberBestAge() {
		return numberBestAge;
	}

	public NumberPicker getNumberMaxAge() {
		return numberMaxAge;
	}

	public DatePicker getDateStored() {
		return dateStored;
	}

	public CheckBox getCheckFavourite() {
		return checkFavourite;
	}

	public boolean isUseExternalStore() {
		return useExternalStore;
	}

	public EditText getEditAppellation() {
		return editAppellation;
	}

	public Calendar getCal() {
		return cal;
	}

	/**
	 * Fixed names in the app's files directory, one per label plus a shared one for any other
	 * value. Each new photo for a label overwrites its file, and handleCameraPicture compares the
	 * files' modification times.
	 */
	protected File getTempFile(int whichLabel) {
		File filesDir = this.getFilesDir();
		switch (whichLabel) {
			case LABEL_FRONT:
				return new File(filesDir, "temp_camera_front.jpg");
			case LABEL_BACK:
				return new File(filesDir, "temp_camera_back.jpg");
			default:
				return new File(filesDir, "temp_camera.jpg");
		}
	}

	public Cellar getSelectedSupplierCellar() {
		return selectedSupplierCellar;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Timber.d("onDateChanged called: year: " + year + ", monthOfYear: " + monthOfYear
				+ ", dayOfMonth: " + dayOfMonth);
		// Copies only year, month and day into cal, keeping the time of day taken in onCreate.
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

	}

}
