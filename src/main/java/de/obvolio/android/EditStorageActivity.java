/*
 * Loads an existing cellar storage entry from the launching intent, fills the inherited entry form
 * with its values, and on save builds a new CellarStorage from the form and writes it back through
 * StorageService. onCreate keeps the loaded entry in selectedStorage, and onSaveStorage then reads
 * it for identity fields and for the previous values passed when the number fields are parsed. If
 * the intent yields no entry, the activity finishes at once. Label images are scaled to the screen
 * width and hidden when there is no label or the image cannot be loaded.
 */
package de.obvolio.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;

import java.util.Calendar;

import timber.log.Timber;

/**
 * Reuses the entry form of NewStorageActivity and changes only how it is filled and how it is
 * saved.
 */
public class EditStorageActivity extends NewStorageActivity {

    /**
     * Set once in onCreate; onSaveStorage reads it without a null check for the id, uuids, cellar,
     * modified date, old labels, supplier and previous numbers.
     */
    private CellarStorage selectedStorage;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        Intent intent = getIntent();

        selectedStorage = CellarUtil.getStorageFromIntent(context, intent);
        // With no entry in the intent there is nothing to edit, so the else branch closes the
        // screen instead of showing an empty form.
        if (selectedStorage != null) {
            getEditName().setText(selectedStorage.getName());
            getEditScancode().setText(selectedStorage.getScancode());
            getEditScancodeFormat().setText(selectedStorage.getScancodeFormat());

            // Images are loaded and the remove buttons shown only when a label exists; otherwise
            // those views keep whatever state the parent form gave them.
            if (selectedStorage.hasLabel()) {
                fillImageLabel(selectedStorage.getLabel());
                getButtonRemoveFoto().setVisibility(View.VISIBLE);
            }
            if (selectedStorage.hasLabelBack()) {
                fillImageLabelBack(selectedStorage.getLabelBack());
                getButtonRemoveFotoBack().setVisibility(View.VISIBLE);
            }
            getEditCountry().setText(selectedStorage.getCountry());
            getNumberVintage().setCurrent(selectedStorage.getVintage());
            getEditProducer().setText(selectedStorage.getProducer());
            getEditAppellation().setText(selectedStorage.getAppellation());
            getEditRegion().setText(selectedStorage.getRegion());
            getEditLocation().setText(selectedStorage.getLocation());
            getEditType().setText(selectedStorage.getType());
            getEditVarietal().setText(selectedStorage.getVarietal());

            getTextSupplier().setText(selectedStorage.getSupplierCellar().getName());

            formatNumber(getEditPrice(), selectedStorage.getPrice());
            // The spinner is matched by text: the stored currency string is looked up in the
            // adapter to find the position to select.
            ArrayAdapter<String> currencyAdapter = (ArrayAdapter<String>) getSpinnerCurrency().getAdapter();
            getSpinnerCurrency().setSelection(currencyAdapter.getPosition(selectedStorage.getCurrency()));

            formatNumber(getEditVolume(), selectedStorage.getVolume());
            formatNumber(getEditAlcoholStrength(), selectedStorage.getAlcoholStrength());
            formatNumber(getEditSugar(), selectedStorage.getSugar());
            formatNumber(getEditAcidity(), selectedStorage.getAcidity());

            getBarRating().setRating(selectedStorage.getRating());

            getEditNote().setText(selectedStorage.getNote());

            getNumberInitialCount().setCurrent(selectedStorage.getInitialStorageCount());
            getNumberCurrentCount().setCurrent(selectedStorage.getCurrentStorageCount());
            getNumberMinAge().setCurrent(selectedStorage.getMinAge());
            getNumberBestAge().setCurrent(selectedStorage.getBestAge());
            getNumberMaxAge().setCurrent(selectedStorage.getMaxAge());
            // Favourite is stored as a number, and any value above zero ticks the box.
            getCheckFavourite().setChecked(selectedStorage.getFavourite() > 0);

            // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
            // unchanged; an IllegalArgumentException leaves the picker on its previous date.
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedStorage.getStored());
                getDateStored().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } catch (IllegalArgumentException e) {
                // intentionally empty
            }
        } else {
            finish();
        }
    }

    private void fillImageLabel(String labelFile) {
        fillImageViewLabel(getImageLabel(), labelFile);
    }

    private void fillImageLabelBack(String labelFile) {
        fillImageViewLabel(getImageLabelBack(), labelFile);
    }

    /**
     * Shared by the front and back label; a null file name and a failed load both end with the
     * view hidden, so a broken image never leaves a stale picture on screen.
     */
    private void fillImageViewLabel(ImageView imageLabel, String labelFile) {
        if (labelFile != null) {
            try {
                // The bitmap is scaled to the display width in pixels, for example 1080 on a
                // 1080-pixel-wide screen, to limit memory use.
                int targetW = getResources().getDisplayMetrics().widthPixels;
                Uri uri = CellarUtil.getUriFromLabel(this, labelFile);
                Bitmap bitmap = new BitmapScaler(this, uri, targetW).getScaled();

                imageLabel.setImageBitmap(bitmap);
                imageLabel.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Timber.e("cannot load image for label: " + labelFile + ": " + e.getMessage());

                imageLabel.setImageBitmap(null);
                imageLabel.setVisibility(View.GONE);
            }
        } else {
            imageLabel.setImageDrawable(null);
            imageLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveStorage() {
        StorageService storageService = new StorageService(this);
        // A new object is filled rather than selectedStorage being changed, so the loaded entry
        // still holds the old values used as fallbacks below.
        CellarStorage storage = new CellarStorage();

        // The cellar is fetched again by id from the service instead of reusing the object carried
        // in the intent.
        storage.setCellar(storageService.getCellarById(selectedStorage.getCellar().getId()));
        storage.setId(selectedStorage.getId());
        storage.setUuid(selectedStorage.getUuid());
        storage.setParentUuid(selectedStorage.getParentUuid());
        // Copied here but replaced further down by the date from the picker.
        storage.setStored(selectedStorage.getStored());
        storage.setModified(selectedStorage.getModified());

        storage.setName(getEditName().getText().toString());
        storage.setScancode(getEditScancode().getText().toString());
        storage.setScancodeFormat(getEditScancodeFormat().getText().toString());
        // Runs after the identity fields are set because the helpers receive the new object; the
        // old label names are passed in alongside it.
        storage.setLabel(makeLabelForStorage(storage, selectedStorage.getLabel()));
        storage.setLabelBack(makeLabelBackForStorage(storage, selectedStorage.getLabelBack()));

        storage.setCountry(getEditCountry().getText().toString());
        storage.setVintage(getNumberVintage().getCurrent());
        storage.setProducer(getEditProducer().getText().toString());
        storage.setAppellation(getEditAppellation().getText().toString());
        storage.setRegion(getEditRegion().getText().toString());
        storage.setLocation(getEditLocation().getText().toString());
        storage.setType(getEditType().getText().toString());
        storage.setVarietal(getEditVarietal().getText().toString());

        // A supplier picked in this session wins; without one, the entry keeps its previous
        // supplier.
        if (getSelectedSupplierCellar() != null) {
            storage.setSupplierCellar(getSelectedSupplierCellar());
        } else {
            storage.setSupplierCellar(selectedStorage.getSupplierCellar());
        }

        // Each parse gets the previous value and a default; price and volume use 0.0, while the
        // optional measurements below use -1.0.
        storage.setPrice(parseNumber(getEditPrice(), selectedStorage.getPrice(), 0.0));
        storage.setCurrency(getSpinnerCurrency().getSelectedItem().toString());

        storage.setVolume((float) parseNumber(getEditVolume(), selectedStorage.getVolume(), 0.0));
        storage.setAlcoholStrength(parseNumber(getEditAlcoholStrength(), selectedStorage.getAlcoholStrength(), -1.0));
        storage.setSugar(parseNumber(getEditSugar(), selectedStorage.getSugar(), -1.0));
        storage.setAcidity(parseNumber(getEditAcidity(), selectedStorage.getAcidity(), -1.0));

        storage.setRating(getBarRating().getRating());

        storage.setNote(getEditNote().getText().toString());

        storage.setInitialStorageCount(getNumberInitialCount().getCurrent());
        storage.setCurrentStorageCount(getNumberCurrentCount().getCurrent());
        storage.setBestAge(getNumberBestAge().getCurrent());
        storage.setMinAge(getNumberMinAge().getCurrent());
        storage.setMaxAge(getNumberMaxAge().getCurrent());

        // The checkbox is turned back into the numeric 1 or 0 form used when loading.
        storage.setFavouriteAsBoolean(getCheckFavourite().isChecked() ? 1 : 0);

        storage.setStored(getCal().getTime());

        // The result only picks the toast; the activity is not finished here.
        if (storageService.updateCellarStorage(storage)) {
            showToast(R.string.msg_storage_edited, storage.getName());
        } else {
            showToast(R.string.msg_storage_edited_failed);
        }
    }
}
