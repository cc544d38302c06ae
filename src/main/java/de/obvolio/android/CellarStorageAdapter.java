/*
 * Binds each CellarStorage record to a reusable list row and shows or hides each field according
 * to the user's display preferences. The constructor stores the row layout id, builds number
 * formats from string resources and reads the preferences; reloadPreferences reads them again, and
 * only rows bound after that call use the new values. getView inflates a row once, keeps its child
 * views in a holder set as the row's tag, and then on every bind sets the text and visibility of
 * each child. The make* helpers assemble the combined texts, fillImageLabelItem loads label
 * thumbnails, and maturity icons are loaded once per resource id and kept in a map shared by all
 * rows.
 */
package de.obvolio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.PreferenceManager;

import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.MaturityUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

public class CellarStorageAdapter extends ArrayAdapter<CellarStorage> {

    /**
     * All flags start true and are then overwritten by loadPreferences in the constructor; a
     * preference that was never stored also reads as true.
     */
    private boolean prefDisplayNote = true, prefDisplayLabelBack = true,
            prefDisplayVarietal = true, prefDisplayLocation = true,
            prefDisplayType = true, prefDisplaySupplier = true,
            prefDisplayProducer = true, prefDisplayRegion = true,
            prefDisplayVolume = true, prefDisplayPrice = true,
            prefDisplayAlcoholStrength = true;

    /**
     * Target width handed to BitmapScaler for every label thumbnail, front and back.
     */
    private final static int IMAGE_WIDTH_SCALED = 100;

    private final int resourceId;
    /**
     * Stays null until getLayoutInflater first needs it.
     */
    private LayoutInflater layoutInflater;
    /**
     * The patterns come from string resources, so they can be translated per language instead of
     * being fixed in code.
     */
    private final DecimalFormat acidityFormat, sugarFormat, volumeFormat;
    /**
     * It is given fractions, so getView divides the stored percentage by 100; with at most one
     * fraction digit, 12.5 becomes 0.125 and prints as a locale-dependent form of 12.5%.
     */
    private final NumberFormat percentFormat;
    /**
     * Keyed by drawable resource id; every stored icon already has its bounds set, which
     * setCompoundDrawables needs.
     */
    private final HashMap<Integer, Drawable> iconCache;

    public CellarStorageAdapter(Context ctx, int resource, List<CellarStorage> objects) {
        super(ctx, resource, objects);

        resourceId = resource;
        iconCache = new HashMap<>(2);
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(1);
        acidityFormat = new DecimalFormat(ctx.getString(R.string.fmt_acidity));
        sugarFormat = new DecimalFormat(ctx.getString(R.string.fmt_sugar));
        volumeFormat = new DecimalFormat(ctx.getString(R.string.fmt_volume));

        loadPreferences(ctx);
    }

    private void loadPreferences(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        prefDisplayNote = prefs.getBoolean("de.obvolio.android.show_storage_note", true);
        prefDisplayVarietal = prefs.getBoolean("de.obvolio.android.show_storage_varietal", true);
        prefDisplayLocation = prefs.getBoolean("de.obvolio.android.show_storage_location", true);
        prefDisplayLabelBack = prefs.getBoolean("de.obvolio.android.show_storage_label_back", true);
        prefDisplayType = prefs.getBoolean("de.obvolio.android.show_storage_type", true);
        prefDisplaySupplier = prefs.getBoolean("de.obvolio.android.show_storage_supplier", true);
        prefDisplayProducer = prefs.getBoolean("de.obvolio.android.show_storage_producer", true);
        prefDisplayRegion = prefs.getBoolean("de.obvolio.android.show_storage_region", true);
        prefDisplayVolume = prefs.getBoolean("de.obvolio.android.show_storage_volume", true);
        prefDisplayPrice = prefs.getBoolean("de.obvolio.android.show_storage_price", true);
        prefDisplayAlcoholStrength = prefs.getBoolean("de.obvolio.android.show_storage_alcoholstrength", true);
    }

    /**
     * Rows already on screen keep their old visibility until they are bound again through getView.
     */
    public void reloadPreferences() {
        loadPreferences(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View wine;

        // A new row gets its child views looked up once; later binds of a recycled row read them
        // back from the tag and skip findViewById.
        if (convertView == null) {
            wine = getLayoutInflater().inflate(resourceId, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = wine.findViewById(R.id.name);
            viewHolder.image = wine.findViewById(R.id.image);
            viewHolder.imageBack = wine.findViewById(R.id.image_back);
            viewHolder.country = wine.findViewById(R.id.country);
            viewHolder.producer = wine.findViewById(R.id.producer);
            viewHolder.appellation = wine.findViewById(R.id.appellation);
            viewHolder.note = wine.findViewById(R.id.note);
            viewHolder.type = wine.findViewById(R.id.type);
            viewHolder.supplier = wine.findViewById(R.id.supplier_name);
            viewHolder.itemCount = wine.findViewById(R.id.item_count);
            viewHolder.price = wine.findViewById(R.id.price);
            viewHolder.alcoholStrength = wine.findViewById(R.id.alcohol_strength);
            viewHolder.sugar = wine.findViewById(R.id.sugar);
            viewHolder.acidity = wine.findViewById(R.id.acidity);
            viewHolder.volume = wine.findViewById(R.id.volume);
            viewHolder.rating = wine.findViewById(R.id.rating);
            viewHolder.maturity = wine.findViewById(R.id.max_age_date);
            viewHolder.favourite = wine.findViewById(R.id.small_favourite);
            viewHolder.location = wine.findViewById(R.id.location);

            wine.setTag(viewHolder);
        } else {
            wine = convertView;
        }

        final CellarStorage cellarStorage = getItem(position);
        // With a null item nothing is bound and the row is returned exactly as it came in.
        if (cellarStorage != null) {
            ViewHolder holder = (ViewHolder) wine.getTag();
            holder.name.setText(cellarStorage.getName());

            // Both branches reset the image, because a recycled row still shows the previous
            // item's label.
            if (cellarStorage.hasLabel()) {
                fillImageLabelItem(holder.image, cellarStorage.getLabel());
            } else {
                holder.image.setImageDrawable(null);
                // INVISIBLE keeps the image's space so the text stays aligned, while a back label
                // turned off by preference uses GONE and frees the space.
                holder.image.setVisibility(View.INVISIBLE);
            }

            if (prefDisplayLabelBack) {
                if (cellarStorage.hasLabelBack()) {
                    fillImageLabelItem(holder.imageBack, cellarStorage.getLabelBack());
                } else {
                    holder.imageBack.setImageDrawable(null);
                    holder.imageBack.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.imageBack.setVisibility(View.GONE);
            }

            fillTextItem(holder.country, makeCountryVintageText(cellarStorage));

            // makeProducerRegionText checks each flag on its own; this outer check only hides the
            // view when both are off, and an empty result is hidden by fillTextItem.
            if (prefDisplayProducer || prefDisplayRegion) {
                fillTextItem(holder.producer, makeProducerRegionText(cellarStorage));
            } else {
                holder.producer.setVisibility(View.GONE);
            }

            fillTextItem(holder.appellation, makeAppellationText(cellarStorage));

            if (prefDisplayNote) {
                fillTextItem(holder.note, cellarStorage.getNote());
            } else {
                holder.note.setVisibility(View.GONE);
            }

            if (prefDisplayLocation) {
                fillTextItem(holder.location, cellarStorage.getLocation());
            } else {
                holder.location.setVisibility(View.GONE);
            }

            // The view is also hidden when the flags are on but neither type nor varietal produced
            // any text.
            if (prefDisplayType || prefDisplayVarietal) {
                final CharSequence type = makeTypeVarietalText(cellarStorage);
                if (!TextUtils.isEmpty(type)) {
                    fillTextItem(holder.type, type);
                } else {
                    holder.type.setVisibility(View.GONE);
                }
            } else {
                holder.type.setVisibility(View.GONE);
            }

            if (prefDisplaySupplier) {
                final CharSequence supplier = makeSupplierText(cellarStorage);
                if (!TextUtils.isEmpty(supplier)) {
                    fillTextItem(holder.supplier, supplier);
                } else {
                    holder.supplier.setVisibility(View.GONE);
                }
            } else {
                holder.supplier.setVisibility(View.GONE);
            }

            // The resource pattern receives the current count first and the initial count second,
            // for example 3 and 6.
            if (cellarStorage.isEmpty()) {
                holder.itemCount.setText(R.string.item_count_empty);
            } else {
                holder.itemCount.setText(String.format(getContext().getResources().getString(R.string.items_available),
                        cellarStorage.getCurrentStorageCount(),
                        cellarStorage.getInitialStorageCount()));
            }

            if (prefDisplayPrice) {
                // A zero or negative price hides the field.
                if (cellarStorage.getPrice() > 0) {
                    holder.price.setText(CellarUtil.formatPrice(cellarStorage));
                    holder.price.setVisibility(View.VISIBLE);
                } else {
                    holder.price.setVisibility(View.GONE);
                }
            } else {
                holder.price.setVisibility(View.GONE);
            }

            if (prefDisplayVolume) {
                if (cellarStorage.getVolume() > 0.0) {
                    holder.volume.setText(volumeFormat.format(cellarStorage.getVolume()));
                    holder.volume.setVisibility(View.VISIBLE);
                } else {
                    holder.volume.setVisibility(View.GONE);
                }
            } else {
                holder.volume.setVisibility(View.GONE);
            }

            // -1 marks a value that was not entered
            if (prefDisplayAlcoholStrength) {
                // The check is for exactly -1.0, so any other value, including other negative
                // ones, is shown; 13.0 becomes 0.13 and prints as 13%.
                if (cellarStorage.getAlcoholStrength() != -1.0) {
                    holder.alcoholStrength.setText(percentFormat
                            .format(cellarStorage.getAlcoholStrength() / 100.0));
                    holder.alcoholStrength.setVisibility(View.VISIBLE);
                } else {
                    holder.alcoholStrength.setVisibility(View.GONE);
                }
            } else {
                holder.alcoholStrength.setVisibility(View.GONE);
            }

            // Sugar and acidity have no preference of their own; only the -1.0 value hides them.
            if (cellarStorage.getSugar() != -1.0) {
                holder.sugar.setText(sugarFormat.format(cellarStorage.getSugar()));
                holder.sugar.setVisibility(View.VISIBLE);
            } else {
                holder.sugar.setVisibility(View.GONE);
            }

            if (cellarStorage.getAcidity() != -1.0) {
                holder.acidity.setText(acidityFormat.format(cellarStorage.getAcidity()));
                holder.acidity.setVisibility(View.VISIBLE);
            } else {
                holder.acidity.setVisibility(View.GONE);
            }

            // The rating is reset to 0 before hiding, so a recycled bar keeps no star value from
            // the previous item.
            if (cellarStorage.getRating() > 0) {
                holder.rating.setVisibility(View.VISIBLE);
                holder.rating.setRating(cellarStorage.getRating());
            } else {
                holder.rating.setRating(0);
                holder.rating.setVisibility(View.GONE);
            }

            // Maturity state and text are computed only for storages that still hold items.
            if (!cellarStorage.isEmpty()) {
                final MaturityStateAge msa = MaturityUtil
                        .getMaturityStateAge(cellarStorage);

                Drawable maturityIcon = getMaturityIcon(msa.getState());
                final CharSequence maturityText = MaturityUtil.makeMaturityText(
                        cellarStorage, msa.getState());

                // setCompoundDrawables draws the icon at the bounds set in getIconFromCache; a
                // null icon clears the left drawable left over from a previous bind.
                holder.maturity.setCompoundDrawables(maturityIcon, null, null,
                        null);
                holder.maturity.setText(maturityText);
                // The view is hidden whenever the text is empty, even when an icon was found.
                holder.maturity.setVisibility(TextUtils.isEmpty(maturityText) ? View.GONE
                        : View.VISIBLE);
            } else {
                holder.maturity.setVisibility(View.GONE);
            }

            if (cellarStorage.getFavourite() > 0) {
                holder.favourite.setVisibility(View.VISIBLE);
            } else {
                holder.favourite.setVisibility(View.GONE);
            }
        }

        return wine;
    }

    /**
     * The result is empty when the supplier is Cellar.NONE, and getView then hides the supplier
     * view.
     */
    private CharSequence makeSupplierText(CellarStorage cellarStorage) {
        final StringBuilder supplier = new StringBuilder();

        if (!cellarStorage.getSupplierCellar().equals(Cellar.NONE)) {
            supplier.append(cellarStorage.getSupplierCellar().getName());
        }

        return supplier;
    }

    /**
     * Every failure while loading, including a null label that throws on startsWith, ends in the
     * catch and hides the image.
     */
    private void fillImageLabelItem(ImageView image, String label) {
        try {

            // A relative label name is resolved against the app's files directory; a name starting
            // with a slash is used as it is.
            String path = !label.startsWith("/") ? getContext().getFilesDir() + "/" + label : label;

            BitmapScaler scaler = new BitmapScaler(image.getContext(), path, IMAGE_WIDTH_SCALED);
            image.setImageBitmap(scaler.getScaled());
            image.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // label could not be loaded: hide the image
            image.setImageDrawable(null);
            image.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null target is ignored; a null or empty source hides the view rather than showing empty
     * text.
     */
    private void fillTextItem(TextView target, CharSequence source) {
        if (target != null) {
            if (TextUtils.isEmpty(source)) {
                target.setVisibility(View.GONE);
            } else {
                target.setText(source);
                target.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * MaturityUtil reports 0 when a state has no icon; the method then returns null without
     * touching the cache.
     */
    private Drawable getMaturityIcon(Maturity.MaturityState maturityState) {
        Drawable d = null;
        final int resource = MaturityUtil.getMaturityIconResId(maturityState);
        if (resource != 0) {
            d = getIconFromCache(resource);
        }

        return d;
    }

    /**
     * Only icons that load successfully are cached, so a missing resource is tried again on every
     * call and yields null from the map.
     */
    private Drawable getIconFromCache(int resource) {
        if (!iconCache.containsKey(resource)) {
            Drawable icon = null;
            try {
                icon = AppCompatResources.getDrawable(getContext(), resource);
            } catch (Resources.NotFoundException ignored) {
            }
            if (icon != null) {
                // The bounds are set once, to the drawable's intrinsic size, before the icon is
                // shared by all rows.
                icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight()));
                iconCache.put(resource, icon);
            }
        }

        return iconCache.get(resource);
    }

    /**
     * A vintage outside the valid range shows only the country; a valid one is appended after the
     * country, so Italy and 2015 give "Italy, 2015", and an empty country gives "2015".
     */
    private CharSequence makeCountryVintageText(CellarStorage cellarStorage) {
        final StringBuilder country = new StringBuilder();
        if (!isValid(cellarStorage.getVintage())) {
            if (!"".equals(cellarStorage.getCountry())) {
                country.append(cellarStorage.getCountry());
            }
        } else {
            if (!"".equals(cellarStorage.getCountry())) {
                country.append(cellarStorage.getCountry()).append(", ");
            }

            country.append(cellarStorage.getVintage());
        }

        return country;
    }

    /**
     * When there is no producer, only the region can appear. Otherwise the comma is written only
     * when both the producer is shown and a region exists, so producer P with region R gives "P,
     * R", and gives "R" when the producer is turned off.
     */
    private CharSequence makeProducerRegionText(CellarStorage cellarStorage) {
        final StringBuilder producers = new StringBuilder();
        if (TextUtils.isEmpty(cellarStorage.getProducer())) {
            if (prefDisplayRegion && !TextUtils.isEmpty(cellarStorage.getRegion())) {
                producers.append(cellarStorage.getRegion());
            }
        } else {
            if (prefDisplayProducer) {
                producers.append(cellarStorage.getProducer());
            }
            if (prefDisplayRegion && !TextUtils.isEmpty(cellarStorage.getRegion())) {
                if (prefDisplayProducer) {
                    producers.append(", ");
                }
                producers.append(cellarStorage.getRegion());
            }
        }

        return producers;
    }

    /**
     * Returns an empty builder for a null or empty appellation, which fillTextItem turns into a
     * hidden view.
     */
    private CharSequence makeAppellationText(CellarStorage cellarStorage) {
        final StringBuilder appellation = new StringBuilder();

        if (!TextUtils.isEmpty(cellarStorage.getAppellation())) {
            appellation.append(cellarStorage.getAppellation());
        }

        return appellation;
    }

    /**
     * Follows the same rules as makeProducerRegionText, with type in place of producer and
     * varietal in place of region; type T with varietal V gives "T, V".
     */
    private CharSequence makeTypeVarietalText(CellarStorage cellarStorage) {
        StringBuilder title = new StringBuilder();
        if (TextUtils.isEmpty(cellarStorage.getType())) {
            if (prefDisplayVarietal
                    && !TextUtils.isEmpty(cellarStorage.getVarietal())) {
                title.append(cellarStorage.getVarietal());
            }
        } else {
            if (prefDisplayType) {
                title.append(cellarStorage.getType());
            }
            if (prefDisplayVarietal
                    && !TextUtils.isEmpty(cellarStorage.getVarietal())) {
                if (prefDisplayType) {
                    title.append(", ");
                }
                title.append(cellarStorage.getVarietal());
            }
        }

        return title;
    }

    /**
     * The inflater is fetched on first use and reused for every later inflate.
     */
    private LayoutInflater getLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return layoutInflater;
    }

    /**
     * Both bounds are exclusive, so 1851 through 2199 count as vintages and 1850 does not.
     */
    private boolean isValid(int vintage) {
        return vintage > 1850 && vintage < 2200;
    }
}
