/*
 * Shows one cellar storage entry in a scrolling detail screen and offers actions on it. onCreate
 * takes the entry from the launching intent and prepareView binds the layout, formats and
 * listeners. Each onResume reloads the entry through StorageService, and fillViewWithData renders
 * every field, hiding views whose value is absent. Left and right swipes step through an id array
 * passed in the intent, wrapping at both ends. Menu actions open other activities or delete,
 * duplicate or toggle the favourite flag; selectedStorage is the shared current entry that every
 * handler reads and that reload, swipe and edit replace.
 */
package de.obvolio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.obvolio.android.model.AuditEntry;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.model.Owner;
import de.obvolio.android.scanner.ShowScancodeActivity;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.AuditUtil;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.MaturityUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class ShowStorageActivity extends BasicActivity {

	/**
	 * Request code for the edit screen; onActivityResult treats only this code specially, while
	 * the other codes used in the menu go to the superclass.
	 */
	private final static int EDIT_STORAGE = 1;

	private StorageService storageService;
	/**
	 * The entry currently on screen; set from the intent, then replaced by reloads, swipes and
	 * successful edits, and read by every listener and menu handler.
	 */
	private CellarStorage selectedStorage;

	private TextView textName;
	private TextView textCountryYear;
	private TextView textProducerRegion;
	private TextView textAppellation;
	private TextView textType;
	private TextView textVarietal;
	private TextView textCount;
	private TextView textStored;
	private TextView textVolume;
	private TextView textPrice;
	private TextView textSugar;
	private TextView textAcidity;
	private TextView textAlcoholStrength;
	private TextView textSupplier;
	private TextView textSupplierLabel;
	private TextView textScancode;
	private TextView textNote;
	private TextView textMaxAge;
	private ImageView imageLabel;
	private ImageView imageLabelBack;
	private ImageView imageFavourite;
	private ImageView imageMaxAge;
	private ImageView imageScancode;

	private RatingBar rating;

	/**
	 * Formatters are created once in prepareView and reused for every render, including after
	 * swipes.
	 */
	private NumberFormat percentFormat;
	private DateFormat dateFormat;
	private DecimalFormat volumeFormat;
	private DecimalFormat acidityFormat;
	private DecimalFormat sugarFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storageService = new StorageService(this);
		// Must be set before onResume runs, since reloadCellarStorage reads its id.
		selectedStorage = CellarUtil.getStorageFromIntent(this.getApplicationContext(), getIntent());
		// Views and formats must exist before the first fillViewWithData, which onResume triggers
		// right after.
		prepareView(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume shows changes made by the withdraw, relocate or edit screens
		// that ran in between.
		reloadCellarStorage();
	}

	private void reloadCellarStorage() {
		// When the lookup returns null, the old entry and its rendered view are kept and only a
		// warning is logged.
		CellarStorage data = storageService.getStorage(selectedStorage.getId());
		if (data != null) {
			selectedStorage = data;
			fillViewWithData(data);
		} else {
			Timber.w("onResume failed to reload storage info for storage: %s", selectedStorage);
		}
	}

	private void fillViewWithData(CellarStorage data) {
		if (data == null) {
			Timber.e("fillViewWithData(): storage is null");
			return;
		}
		fillTextItem(textName, data.getName());
		// The scancode text and its icon are shown or hidden together.
		if (data.hasScancode()) {
			fillTextItem(textScancode, data.getScancode());
			imageScancode.setVisibility(View.VISIBLE);
		} else {
			textScancode.setVisibility(View.GONE);
			imageScancode.setVisibility(View.GONE);
		}
		String countryYearText = CellarUtil.makeCountryYearText(data);
		fillTextItem(textCountryYear, countryYearText);

		String producerRegionText = CellarUtil.makeProducerRegionText(data);
		fillTextItem(textProducerRegion, producerRegionText);
		fillTextItem(textAppellation, data.getAppellation());
		fillTextItem(textType, data.getType());
		fillTextItem(textVarietal, data.getVarietal());

		String storageText = makeHistoryText(data);
		fillTextItem(textStored, storageText);
		String countText = CellarUtil.makeCountText(data, this);
		fillTextItem(textCount, countText);
		// Passing null when no label exists makes fillImageViewLabel clear and hide the image
		// view.
		fillImageViewLabel(imageLabel, data.hasLabel() ? data.getLabel() : null);
		fillImageViewLabel(imageLabelBack, data.hasLabelBack() ? data.getLabelBack() : null);
		// Any positive favourite value shows the star icon.
		if (data.getFavourite() > 0) {
			imageFavourite.setVisibility(View.VISIBLE);
		} else {
			imageFavourite.setVisibility(View.GONE);
		}
		// Zero or negative volume counts as unset and hides the field.
		if (data.getVolume() > 0) {
			textVolume.setText(volumeFormat.format(data.getVolume()));
			textVolume.setVisibility(View.VISIBLE);
		} else {
			textVolume.setVisibility(View.GONE);
		}

		if (data.getPrice() > 0) {
			textPrice.setText(CellarUtil.formatPrice(data));
			textPrice.setVisibility(View.VISIBLE);
		} else {
			textPrice.setVisibility(View.GONE);
		}

		// -1.0 marks an unset strength; the stored value is a whole percent, so 13.5 becomes 0.135
		// for the percent formatter and prints as 13.5% with at most one fraction digit.
		if (data.getAlcoholStrength() != -1.0) {
			textAlcoholStrength.setText(percentFormat.format(data.getAlcoholStrength() / 100.0));
			textAlcoholStrength.setVisibility(View.VISIBLE);
		} else {
			textAlcoholStrength.setVisibility(View.GONE);
		}

		if (data.hasValidSugar()) {
			// getSugarFormat returns the cached instance, so this reassignment keeps the same
			// formatter.
			sugarFormat = getSugarFormat();
			textSugar.setText(sugarFormat.format(data.getSugar()));
			textSugar.setVisibility(View.VISIBLE);
		} else {
			textSugar.setVisibility(View.GONE);
		}

		if (data.hasValidAcidity()) {
			acidityFormat = getAcidityFormat();
			textAcidity.setText(acidityFormat.format(data.getAcidity()));
			textAcidity.setVisibility(View.VISIBLE);
		} else {
			textAcidity.setVisibility(View.GONE);
		}

		// The rating is reset to 0 when hidden so stars from a previously shown entry do not
		// linger after a swipe.
		if (data.getRating() > 0) {
			rating.setRating(data.getRating());
			rating.setVisibility(View.VISIBLE);
		} else {
			rating.setRating(0);
			rating.setVisibility(View.GONE);
		}

		// A note of only whitespace counts as empty; the note is trimmed here, so it must not be
		// null.
		if ("".equals(data.getNote().trim())) {
			textNote.setVisibility(View.GONE);
		} else {
			textNote.setText(data.getNote());
			// Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
			// the note into tappable links.
			Linkify.addLinks(textNote, Linkify.ALL);
			textNote.setVisibility(View.VISIBLE);
		}

		makeMaturityText(data);
		makeSupplierView(data);
	}

	private void makeSupplierView(CellarStorage data) {
		// The supplier section is hidden when there is no supplier cellar, it equals Cellar.NONE,
		// or its name is empty.
		if (data.getSupplierCellar() == null || Cellar.NONE.equals(data.getSupplierCellar()) || "".equals(data.getSupplierCellar().getName())) {
			textSupplierLabel.setVisibility(View.GONE);
			textSupplier.setVisibility(View.GONE);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(data.getSupplierCellar().getName());
			// The owner name goes on a second line only when an owner is set and its name differs
			// from the cellar name, so a cellar and owner with the same name print once.
			if (!data.getSupplierCellar().getOwner().equals(Owner.NONE) &&
					!data.getSupplierCellar().getOwner().getName().equals(data.getSupplierCellar().getName())) {
				sb.append("\n");
				sb.append(data.getSupplierCellar().getOwner().getName());
			}
			textSupplierLabel.setVisibility(View.VISIBLE);
			textSupplier.setText(sb.toString());
			textSupplier.setVisibility(View.VISIBLE);
		}
	}

	private DateFormat getDateFormat() {
		return CellarUtil.getDateFormat(this.getApplicationContext());
	}

	/**
	 * Lazily builds the formatter from a string resource pattern, so the number layout comes from
	 * the app's resources.
	 */
	private DecimalFormat getVolumeFormat() {
		if (volumeFormat == null) {
			String f = getString(R.string.fmt_volume_long);
			volumeFormat = new DecimalFormat(f);
		}
		return volumeFormat;
	}

	private DecimalFormat getSugarFormat() {
		if (sugarFormat == null) {
			String f = getString(R.string.fmt_sugar_long);
			sugarFormat = new DecimalFormat(f);
		}
		return sugarFormat;
	}

	private DecimalFormat getAcidityFormat() {
		if (acidityFormat == null) {
			String f = getString(R.string.fmt_acidity_long);
			acidityFormat = new DecimalFormat(f);
		}
		return acidityFormat;
	}

	/**
	 * Scales the label to one third of the screen width, e.g. 360 px on a 1080 px wide display;
	 * any failure while loading is logged and the view is cleared and hidden instead of failing
	 * the screen.
	 */
	private void fillImageViewLabel(ImageView view, String labelName) {
		if (labelName != null) {
			try {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				final int targetWidth = displayMetrics.widthPixels / 3;
				Uri labelUri = CellarUtil.getUriFromLabel(this, labelName);
				BitmapScaler scaler = new BitmapScaler(this, labelUri, targetWidth);
				view.setImageBitmap(scaler.getScaled());
				view.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Timber.e("cannot load image for label: " + labelName + ": " + e.getMessage());
				view.setImageBitmap(null);
				view.setVisibility(View.GONE);
			}
		} else {
			view.setImageDrawable(null);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Absolute paths are used as they are; a relative name such as img.jpg resolves to the app's
	 * files directory plus /img.jpg.
	 */
	private String getLabelPath(String labelName) {
		if (labelName.startsWith("/")) {
			return labelName;
		} else {
			return getFilesDir() + "/" + labelName;
		}
	}

	/**
	 * Maturity is hidden when the entry has no vintage, is empty, or its state is UNKNOWN; when
	 * the icon resource id is 0 the text is still shown without an icon.
	 */
	private void makeMaturityText(CellarStorage data) {
		if (!data.hasVintage() || data.isEmpty()) {
			textMaxAge.setVisibility(View.GONE);
			imageMaxAge.setVisibility(View.GONE);
		} else {
			MaturityStateAge msa = MaturityUtil.getMaturityStateAge(data);
			if (Maturity.MaturityState.UNKNOWN.equals(msa.getState())) {
				textMaxAge.setVisibility(View.GONE);
				imageMaxAge.setVisibility(View.GONE);
			} else {
				String text = MaturityUtil.makeMaturityTextLong(this, msa);
				textMaxAge.setText(text);
				textMaxAge.setVisibility(View.VISIBLE);
				int resId = MaturityUtil.getMaturityIconResId(msa.getState());
				if (resId == 0) {
					imageMaxAge.setVisibility(View.GONE);
				} else {
					imageMaxAge.setImageResource(resId);
					imageMaxAge.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the history block: one line for the initial storage or the relocation that created
	 * this entry, then one line per listed audit entry.
	 */
	private String makeHistoryText(CellarStorage data) {
		StringBuffer sb = new StringBuffer();
		// An entry with a parent uuid was created by a relocation, so its first line names the
		// source location.
		if (data.hasParentUuid()) {
			makeRelocatedStorageText(data, sb);
		} else {
			makeInitialStorageText(data, sb);
		}
		makeAuditEntryText(data, sb);
		return sb.toString();
	}

	/**
	 * Picks one of four string resources by whether exactly one item was stored and whether a
	 * location is set; arguments are date, count, then location.
	 */
	private void makeInitialStorageText(CellarStorage data, StringBuffer sb) {
		String date = getDateAsString(data.getStored());
		if (data.getInitialStorageCount() == 1) {
			if (TextUtils.isEmpty(data.getLocation())) {
				sb.append(String.format(getApplicationContext().getResources().getString(R.string.items_stored_on_single), date));
			} else {
				sb.append(String.format(getApplicationContext().getResources().getString(R.string.items_stored_at_on_single), date, data.getLocation()));
			}
		} else {
			if (TextUtils.isEmpty(data.getLocation())) {
				sb.append(String.format(getApplicationContext().getResources().getString(R.string.items_stored_on), date, data.getInitialStorageCount()));
			} else {
				sb.append(String.format(getApplicationContext().getResources().getString(R.string.items_stored_at_on), date, data.getInitialStorageCount(), data.getLocation()));
			}
		}
	}

	private void makeRelocatedStorageText(CellarStorage data, StringBuffer sb) {
		String date = getDateAsString(data.getStored());
		// The parent is looked up with the flag false first and, if that returns null, again with
		// the flag true; if both fail getLocationFromStorage yields the placeholder text.
		if (data.hasParentUuid()) {
			CellarStorage from = dba.getStorageByUuid(data.getParentUuid(), false);
			String location = getLocationFromStorage(from == null ? dba.getStorageByUuid(data.getParentUuid(), true) : from);
			if (data.getInitialStorageCount() == 1) {
				makeSingleRelocatedStorageText(data, sb, date, location);
			} else {
				makeMultipleRelocatedStorageText(data, sb, date, location);
			}
		}
	}

	/**
	 * Without a location on this entry only the date and count are shown; otherwise the text names
	 * the parent location as source and this entry's location as target.
	 */
	private void makeMultipleRelocatedStorageText(CellarStorage data, StringBuffer sb, String date, String location) {
		if (TextUtils.isEmpty(data.getLocation())) {
			sb.append(String.format(getApplicationContext()
				.getResources()
				.getString(R.string.items_relocated_on), date, data.getInitialStorageCount()));
		} else {
			sb.append(String.format(getApplicationContext()
				.getResources()
				.getString(R.string.items_relocated_from_to_on), date, data.getInitialStorageCount(), location,
				getLocationFromStorage(data)));
		}
	}

	/**
	 * Same choice as the multiple-item variant, using the single-item string resources that take
	 * no count.
	 */
	private void makeSingleRelocatedStorageText(CellarStorage data, StringBuffer sb, String date, String location) {
		if (TextUtils.isEmpty(data.getLocation())) {
			sb.append(String
				.format(getApplicationContext().getResources().getString(R.string.items_relocated_on_single), date));
		} else {
			sb.append(String.format(getApplicationContext()
				.getResources()
				.getString(R.string.items_relocated_from_to_on_single), date, location,
				getLocationFromStorage(data)));
		}
	}

	/**
	 * Returns the report_empty_value text for a null entry or an empty location, so relocation
	 * texts always receive a non-empty location.
	 */
	private String getLocationFromStorage(CellarStorage data) {
		String unknown = getText(R.string.report_empty_value).toString();
		if (data == null) {
			return unknown;
		} else if (TextUtils.isEmpty(data.getLocation())) {
			return unknown;
		} else {
			return data.getLocation();
		}
	}

	private void makeAuditEntryText(CellarStorage data, StringBuffer sb) {
		// Each matching entry adds its own line; null or whitespace-only texts from AuditUtil are
		// skipped so no blank lines appear.
		for (AuditEntry e : storageService.getAllAuditEntriesByObject(data.getUuid())) {
			// only withdrawal actions (203, 204) are listed in the history
			if (e.getAction() == AuditEntry.ACTION_STORAGE_WITHDRAWN || e.getAction() == AuditEntry.ACTION_STORAGE_RELOCATED) {
				String text = AuditUtil.textFromAuditEntry(this, e);
				if (text != null && text.trim().length() > 0) {
					sb.append("\n");
					sb.append(text);
				}
			}
		}
	}

	/**
	 * Uses the formatter set in prepareView.
	 */
	private String getDateAsString(Date date) {
		return dateFormat.format(date);
	}

	private void switchToPreviousStorage(long[] storages) {
		CellarStorage s = getPredecessor(storages, selectedStorage);
		switchToStorage(s);
	}

	private void switchToNextStorage(long[] storages) {
		CellarStorage s = getSuccessor(storages, selectedStorage);
		switchToStorage(s);
	}

	/**
	 * A null target is ignored, leaving the current entry on screen; the view is filled before
	 * selectedStorage changes.
	 */
	private void switchToStorage(CellarStorage storage) {
		if (storage != null) {
			fillViewWithData(storage);
			selectedStorage = storage;
		}
	}

	/**
	 * Finds the current id by linear search and wraps around: for ids [5, 9, 12] and current 5 it
	 * loads 12. If the current id is not in the array it returns null and the swipe does nothing.
	 */
	private CellarStorage getPredecessor(long[] storages, CellarStorage s) {
		for (int i = 0; i < storages.length; i++) {
			if (storages[i] == s.getId()) {
				if (i == 0) {
					return  storageService.getStorage(storages[storages.length - 1]);
				} else {
					return  storageService.getStorage(storages[i - 1]);
				}
			}
		}
		return null;
	}

	/**
	 * Mirror of getPredecessor: for ids [5, 9, 12] and current 12 it wraps to 5.
	 */
	private CellarStorage getSuccessor(long[] storages, CellarStorage s) {
		for (int i = 0; i < storages.length; i++) {
			if (storages[i] == s.getId()) {
				if (i < storages.length - 1) {
					return  storageService.getStorage(storages[i + 1]);
				} else {
					return  storageService.getStorage(storages[0]);
				}
			}
		}
		return null;
	}

	private void prepareView(Intent intent) {
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.storage_show);

		// The id array is optional; without it both swipe handlers do nothing.
		final long[] ids = intent.getLongArrayExtra("de.obvolio.android.intent.storages");

		ScrollView scrollView = (ScrollView) findViewById(R.id.storage_show_view);

		// Swiping left shows the next entry and swiping right the previous one.
		scrollView.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public void onSwipeLeft() {
		        if (ids != null) {
			        switchToNextStorage(ids);
		        }
			}

	        @Override
	        public void onSwipeRight() {
		        if (ids != null) {
			        switchToPreviousStorage(ids);
		        }
	        }
        });

		percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(1);

		// All formatters are created here, before onResume triggers the first render.
		dateFormat = getDateFormat();
		volumeFormat = getVolumeFormat();
		acidityFormat = getAcidityFormat();
		sugarFormat = getSugarFormat();

		textName = (TextView) findViewById(R.id.storage_name);
		textScancode = (TextView) findViewById(R.id.storage_scancode);
		// Tapping the scancode text opens a separate screen with the code and its format; if that
		// activity cannot be started the error is only logged.
		textScancode.setOnClickListener(view -> {
			Intent i = new Intent(ShowStorageActivity.this, ShowScancodeActivity.class);
			i.putExtra("de.obvolio.android.scancode_format", selectedStorage.getScancodeFormat());
			i.putExtra("de.obvolio.android.scancode", selectedStorage.getScancode());
			try {
				startActivity(i);
			} catch (Exception e) {
				Timber.d("Failed to render scancode %s (%s)", selectedStorage.getScancode(), e.getMessage());
			}
		});
		imageScancode = (ImageView) findViewById(R.id.scancode_1d);
		imageLabel = (ImageView) findViewById(R.id.storage_image);
		// The front and back label views open the same label screen, told apart by the imagelabel
		// extra value.
		imageLabel.setOnClickListener(view -> {
			Intent i = new Intent(view.getContext(), ShowLabelActivity.class);
			i.putExtra("de.obvolio.android.id", selectedStorage.getId());
			i.putExtra("imagelabel", "imagelabel.front");
			startActivity(i);
		});
		// The long click is consumed only when a front label exists, and then shows the label
		// file's details in a toast.
		imageLabel.setOnLongClickListener(view -> {
			boolean result = selectedStorage.hasLabel();
			if (result) {
				showImageLabelInfo(selectedStorage.getLabel());
			}
			return result;
		});
		imageLabelBack = (ImageView) findViewById(R.id.storage_image_back);
		imageLabelBack.setOnClickListener(view -> {
			Intent i = new Intent(view.getContext(), ShowLabelActivity.class);
			i.putExtra("de.obvolio.android.id", selectedStorage.getId());
			i.putExtra("imagelabel", "imagelabel.back");
			startActivity(i);
		});
		imageLabelBack.setOnLongClickListener(view -> {
			boolean result = selectedStorage.hasLabelBack();
			if (result) {
				showImageLabelInfo(selectedStorage.getLabelBack());
			}
			return result;
		});
		imageFavourite = (ImageView) findViewById(R.id.storage_favourite);
		textCountryYear = (TextView) findViewById(R.id.storage_country_year);
		textProducerRegion = (TextView) findViewById(R.id.storage_producer_region);
		textAppellation = (TextView) findViewById(R.id.storage_appellation);
		textType = (TextView) findViewById(R.id.storage_type);
		textVarietal = (TextView) findViewById(R.id.storage_varietal);
		textCount = (TextView) findViewById(R.id.storage_count);
		textStored = (TextView) findViewById(R.id.storage_stored);
		textVolume = (TextView) findViewById(R.id.storage_volume);
		textPrice = (TextView) findViewById(R.id.storage_price);
		textAlcoholStrength = (TextView) findViewById(R.id.storage_alcohol_strength);
		textSugar = (TextView) findViewById(R.id.storage_sugar);
		textAcidity = (TextView) findViewById(R.id.storage_acidity);
		textSupplier = (TextView) findViewById(R.id.storage_supplier);
		textSupplierLabel = (TextView) findViewById(R.id.label_storage_supplier);
		rating = (RatingBar) findViewById(R.id.rating);
		textNote = (TextView) findViewById(R.id.storage_note);
		textMaxAge = (TextView) findViewById(R.id.label_storage_max_age);
		imageMaxAge = (ImageView) findViewById(R.id.max_age);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mn_storage_show, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Withdraw and relocate are disabled when the entry holds no stock, and the favourite
		// item's title switches between set and unset.
		if (selectedStorage != null) {
			boolean hasStock = !selectedStorage.isEmpty();
			MenuItem withdraw = menu.findItem(R.id.withdraw_storage);
			if (withdraw != null) {
				withdraw.setEnabled(hasStock);
			}
			MenuItem relocate = menu.findItem(R.id.relocate_storage);
			if (relocate != null) {
				relocate.setEnabled(hasStock);
			}
			MenuItem m = menu.findItem(R.id.favourite_storage);
			if (m != null) {
				if (selectedStorage.getFavourite() > 0) {
					m.setTitle(R.string.favourite_unset_storage_title);
				} else {
					m.setTitle(R.string.favourite_set_storage_title);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_storage:
				// Dialog id 0 is handled by onCreateDialog, which builds the delete confirmation.
				showDialog(0);
				return true;
		case R.id.duplicate_storage:
				handleCopyStorage();
				return true;
			case R.id.favourite_storage:
				handleFavouriteStorage();
				return true;
			case R.id.withdraw_storage:
				// Request codes 3, 8 and 4 fall to the default branch of onActivityResult; the
				// view is then refreshed there and reloaded again in onResume.
				startActivityForResult(WithdrawStorageActivity.class, selectedStorage, 3);
				return true;
			case R.id.stockup_storage:
				startActivityForResult(StockupWineActivity.class, selectedStorage, 8);
				return true;
			case R.id.relocate_storage:
				startActivityForResult(RelocateStorageActivity.class, selectedStorage, 4);
				return true;
			case R.id.transfer_storage:
				startActivity(TransferStorageActivity.class, selectedStorage);
				return true;
			case R.id.edit_storage:
			startActivityForResult(EditStorageActivity.class, selectedStorage, EDIT_STORAGE);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// After every result, whatever its code, the current entry is rendered again.
		switch (requestCode) {
			case EDIT_STORAGE:
				handleEditStorage(resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
		fillViewWithData(selectedStorage);
	}

	/**
	 * Only RESULT_OK is handled; the edited id comes from the result extra, defaulting to -1, and
	 * is reloaded from storage, and a failed lookup shows a failure toast while keeping the old
	 * entry.
	 */
	private void handleEditStorage(int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			long id = data.getLongExtra("de.obvolio.android.id", -1);
			CellarStorage edited = storageService.getStorage(id);
			if (edited != null) {
				String mesg = getResources().getString(R.string.msg_storage_edited, edited.getName());
				Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
				selectedStorage = edited;
				fillViewWithData(edited);
			} else {
				String mesg = getResources().getString(R.string.msg_storage_edited_failed);
				Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0, used by the delete menu item, yields a dialog.
		if (id == 0) {
			return createDialogDeleteStorage().create();
		} else {
			return null;
		}
	}

	private AlertDialog.Builder createDialogDeleteStorage() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with back or outside taps; yes deletes, no just closes
		// it.
		dialog.setMessage(R.string.delete_storage_title)
				.setCancelable(false)
				.setPositiveButton(R.string.msg_yes,
						(dialog1, id) -> handleDialogDeleteStorage())
				.setNegativeButton(R.string.msg_no,
						(dialog12, id) -> dialog12.cancel());
		return dialog;
	}

    protected void handleDialogDeleteStorage() {
		// On success the deleted id is returned to the caller with RESULT_OK and the screen
		// closes; on failure it stays open with a toast.
		if (storageService.deleteStorage(selectedStorage)) {
			String mesg = getResources().getString(R.string.msg_storage_deleted, selectedStorage.getName());
			Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
			Intent data = new Intent();
			data.putExtra("de.obvolio.android.id", selectedStorage.getId());
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			String mesg = getResources().getString(R.string.msg_storage_deleted_failed, selectedStorage.getName());
			Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void handleFavouriteStorage() {
		// Toggles between 0 and 1; any nonzero value, e.g. 2, becomes 0. The in-memory entry is
		// changed before the update is written.
		int newValue = selectedStorage.getFavourite() == 0 ? 1 : 0;
		selectedStorage.setFavouriteAsBoolean(newValue);
		if (storageService.updateCellarStorage(selectedStorage)) {
			int id = (newValue == 0 ? R.string.msg_storage_favourite_unset : R.string.msg_storage_favourite_set);
			String mesg = getResources().getString(id, selectedStorage.getName());
			Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
			fillViewWithData(selectedStorage);
		} else {
			int id = (newValue == 0 ? R.string.msg_storage_favourite_unset_failed : R.string.msg_storage_favourite_set_failed);
			String mesg = getResources().getString(id, selectedStorage.getName());
			Toast.makeText(getApplicationContext(), mesg, Toast.LENGTH_SHORT).show();
		}
	}

	private void showImageLabelInfo(String label) {
		// Shows the label file's name, its size in whole KiB (2560 bytes gives 2), its pixel
		// dimensions read by BitmapScaler, and its last-modified time in the default date format.
		String imagePath = getLabelPath(label);
		File file = new File(imagePath);
		BitmapFactory.Options options = BitmapScaler.GetBitmapOptions(file);
		final String lastModified = SimpleDateFormat.getInstance().format(file.lastModified());
		showToast(R.string.msg_storage_info,
				label, (file.length() / 1024), options.outWidth, options.outHeight, lastModified);
	}

	private void handleCopyStorage() {
		// The copy is created in the same cellar as the current entry, and the screen keeps
		// showing the original.
		CellarStorage copy = storageService.duplicateStorage(selectedStorage.getId(), selectedStorage.getCellar().getId());
		if (copy != null) {
			String msg = getResources().getString(R.string.msg_storage_copied, copy.getName());
			showToast(msg);
		} else {
			showToast(R.string.msg_storage_copied_failed);
		}
	}
}
