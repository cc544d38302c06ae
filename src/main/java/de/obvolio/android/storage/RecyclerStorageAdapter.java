/*
 * Binds a list of CellarStorage records to RecyclerView rows and turns each record's fields into
 * text, label images, a rating bar and a maturity icon. onCreateViewHolder reads the display
 * preferences and builds the number formats into fields that onBindViewHolder then relies on, so
 * binding needs a holder to have been created first, as RecyclerView does. The make...Text helpers
 * compose the combined lines, and fillTextItem hides any view whose text comes out empty. The
 * public insert, remove, clear, sort and setStorages methods change the backing list and send the
 * matching change notification.
 */
package de.obvolio.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.model.Maturity;
import de.obvolio.android.model.MaturityStateAge;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.MaturityUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class RecyclerStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Rebuilt on every onCreateViewHolder; the acidity, sugar and volume patterns come from string
     * resources.
     */
    private NumberFormat percentFormat;
    private DecimalFormat acidityFormat;
    private DecimalFormat sugarFormat;
    private DecimalFormat volumeFormat;
    /**
     * Display switches read from shared preferences; they gate parts of a row in onBindViewHolder
     * and inside the producer/region and type/varietal helpers.
     */
    private boolean prefDisplayNote;
    private boolean prefDisplayVarietal;
    private boolean prefDisplayLocation;
    private boolean prefDisplayLabelBack;
    private boolean prefDisplayType;
    private boolean prefDisplaySupplier;
    private boolean prefDisplayProducer;
    private boolean prefDisplayRegion;
    private boolean prefDisplayVolume;
    private boolean prefDisplayPrice;
    private boolean prefDisplayAlcoholStrength;
    
    /**
     * Held by reference, not copied, so insert and remove change the caller's list, and that list
     * must be mutable for them.
     */
    private List<CellarStorage> mStorageList;
    /**
     * Target width handed to BitmapScaler for the front and back label images.
     */
    private static final int IMAGE_WIDTH_SCALED = 100;
    /**
     * Maturity icons keyed by drawable resource id; each is loaded once and the same Drawable
     * instance is shared by all rows.
     */
    private HashMap<Integer, Drawable> iconCache = new HashMap<>(2);
    
    private LayoutInflater layoutInflater;
    
    public RecyclerStorageAdapter(List<CellarStorage> storageList) {
        super();
        mStorageList = storageList;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        // Preferences are reread each time a holder is created; the fields are shared, so every
        // later bind uses the new values.
        loadPreferences(ctx);
        percentFormat = NumberFormat.getPercentInstance();
        // One fraction digit at most, so 0.125 prints as 12.5% in an English locale.
        percentFormat.setMaximumFractionDigits(1);
        acidityFormat = new DecimalFormat(ctx.getString(R.string.fmt_acidity));
        sugarFormat = new DecimalFormat(ctx.getString(R.string.fmt_sugar));
        volumeFormat = new DecimalFormat(ctx.getString(R.string.fmt_volume));

        View v = getLayoutInflater(ctx)
                .inflate(R.layout.storage_list, parent, false);
        return RecyclerStorageViewHolder.newInstance(v);
    }
    
    private void loadPreferences(Context ctx) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Every key defaults to true, so each part shows until the user switches it off.
        prefDisplayNote = sharedPref.getBoolean("de.obvolio.android.show_storage_note", true);
        prefDisplayVarietal = sharedPref.getBoolean("de.obvolio.android.show_storage_varietal", true);
        prefDisplayLocation = sharedPref.getBoolean("de.obvolio.android.show_storage_location", true);
        prefDisplayLabelBack = sharedPref.getBoolean("de.obvolio.android.show_storage_label_back", true);
        prefDisplayType = sharedPref.getBoolean("de.obvolio.android.show_storage_type", true);
        prefDisplaySupplier = sharedPref.getBoolean("de.obvolio.android.show_storage_supplier", true);
        prefDisplayProducer = sharedPref.getBoolean("de.obvolio.android.show_storage_producer", true);
        prefDisplayRegion = sharedPref.getBoolean("de.obvolio.android.show_storage_region", true);
        prefDisplayVolume = sharedPref.getBoolean("de.obvolio.android.show_storage_volume", true);
        prefDisplayPrice = sharedPref.getBoolean("de.obvolio.android.show_storage_price", true);
        prefDisplayAlcoholStrength = sharedPref.getBoolean("de.obvolio.android.show_storage_alcoholstrength", true);
    }
    
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellarStorage curItem = mStorageList.get(position);
        RecyclerStorageViewHolder vHolder = (RecyclerStorageViewHolder) holder;
        vHolder.name.setText(curItem.getName());
        // Each view gets both content and visibility on every branch because holders are recycled
        // and would otherwise keep the previous record's values.
        if (curItem.hasLabel()) {
            fillImageLabelItem(vHolder.image, curItem.getLabel());
        } else {
            // Clearing the drawable stops a recycled row showing another record's label; INVISIBLE
            // keeps the space so the row layout does not shift.
            vHolder.image.setImageDrawable(null);
            vHolder.image.setVisibility(View.INVISIBLE);
        }
        if (prefDisplayLabelBack) {
            if (curItem.hasLabelBack()) {
                fillImageLabelItem(vHolder.imageBack, curItem.getLabelBack());
            } else {
                vHolder.imageBack.setImageDrawable(null);
                vHolder.imageBack.setVisibility(View.INVISIBLE);
            }
        } else {
            // GONE drops the back label's space entirely while the preference is off.
            vHolder.imageBack.setVisibility(View.GONE);
        }
        fillTextItem(vHolder.country, makeCountryVintageText(curItem));
        // Built when either switch is on; makeProducerRegionText decides which parts appear.
        if (prefDisplayProducer || prefDisplayRegion) {
            fillTextItem(vHolder.producer, makeProducerRegionText(curItem));
        } else {
            vHolder.producer.setVisibility(View.GONE);
        }
        fillTextItem(vHolder.appellation, makeAppellationText(curItem));
        if (prefDisplayNote) {
            fillTextItem(vHolder.note, curItem.getNote());
        } else {
            vHolder.note.setVisibility(View.GONE);
        }
        if (prefDisplayLocation) {
            fillTextItem(vHolder.location, curItem.getLocation());
        } else {
            vHolder.location.setVisibility(View.GONE);
        }
        // The type line is hidden both when both switches are off and when the composed text is
        // empty.
        if (prefDisplayType || prefDisplayVarietal) {
            CharSequence txt = makeTypeVarietalText(curItem);
            if (!TextUtils.isEmpty(txt)) {
                fillTextItem(vHolder.type, txt);
            } else {
                vHolder.type.setVisibility(View.GONE);
            }
        } else {
            vHolder.type.setVisibility(View.GONE);
        }
        if (prefDisplaySupplier) {
            CharSequence txt = makeSupplierText(curItem);
            if (!TextUtils.isEmpty(txt)) {
                fillTextItem(vHolder.supplier, txt);
            } else {
                vHolder.supplier.setVisibility(View.GONE);
            }
        } else {
            vHolder.supplier.setVisibility(View.GONE);
        }
        // An empty record shows a fixed string; otherwise items_available is filled with current
        // then initial count, for example 3 and 6.
        if (curItem.isEmpty()) {
            vHolder.itemCount.setText(R.string.item_count_empty);
        } else {
            vHolder.itemCount.setText(String.format(holder.itemView.getContext().getResources().getString(R.string.items_available), curItem.getCurrentStorageCount(), curItem.getInitialStorageCount()));
        }
        if (prefDisplayPrice) {
            // A price of zero or below hides the view.
            if (curItem.getPrice() > 0.0d) {
                vHolder.price.setText(CellarUtil.formatPrice(curItem));
                vHolder.price.setVisibility(View.VISIBLE);
            } else {
                vHolder.price.setVisibility(View.GONE);
            }
        } else {
            vHolder.price.setVisibility(View.GONE);
        }
        if (prefDisplayVolume) {
            if (curItem.getVolume() > 0) {
                vHolder.volume.setText(volumeFormat.format(curItem.getVolume()));
                vHolder.volume.setVisibility(View.VISIBLE);
            } else {
                vHolder.volume.setVisibility(View.GONE);
            }
        } else {
            vHolder.volume.setVisibility(View.GONE);
        }
        if (prefDisplayAlcoholStrength) {
            // -1 marks an unknown strength; the stored value is a percentage number, so 12.5 is
            // divided to 0.125 for the percent format.
            if (curItem.getAlcoholStrength() != -1) {
                vHolder.alcoholStrength.setText(percentFormat.format(curItem.getAlcoholStrength() / 100.0));
                vHolder.alcoholStrength.setVisibility(View.VISIBLE);
            } else {
                vHolder.alcoholStrength.setVisibility(View.GONE);
            }
        } else {
            vHolder.alcoholStrength.setVisibility(View.GONE);
        }
        // Sugar and acidity have no preference switch; -1.0 marks each as unknown.
        if (curItem.getSugar() != -1.0) {
            vHolder.sugar.setText(sugarFormat.format(curItem.getSugar()));
            vHolder.sugar.setVisibility(View.VISIBLE);
        } else {
            vHolder.sugar.setVisibility(View.GONE);
        }
        if (curItem.getAcidity() != -1.0) {
            vHolder.acidity.setText(acidityFormat.format(curItem.getAcidity()));
            vHolder.acidity.setVisibility(View.VISIBLE);
        } else {
            vHolder.acidity.setVisibility(View.GONE);
        }
        // Only positive ratings show; the bar is reset to zero before it is hidden.
        if (curItem.getRating() > 0.0f) {
            vHolder.rating.setVisibility(View.VISIBLE);
            vHolder.rating.setRating(curItem.getRating());
        } else {
            vHolder.rating.setRating(0.0f);
            vHolder.rating.setVisibility(View.GONE);
        }
        // Shown only for a record with a vintage and remaining items; the state from MaturityUtil
        // drives both the icon and the text.
        if (curItem.hasVintage() && !curItem.isEmpty()) {
            MaturityStateAge maturityStateAge = MaturityUtil.getMaturityStateAge(curItem);
            Drawable icon = getMaturityIcon(holder.itemView.getContext(), maturityStateAge.getState());
            // setCompoundDrawables draws with the drawable's own bounds, which getIconFromCache
            // sets; a null icon clears the left drawable.
            vHolder.maxAgeDate.setCompoundDrawables(icon, null, null, null);
            vHolder.maxAgeDate.setText(MaturityUtil.makeMaturityText(curItem, maturityStateAge.getState()));
            vHolder.maxAgeDate.setVisibility(View.VISIBLE);
        } else {
            vHolder.maxAgeDate.setVisibility(View.GONE);
        }
        if (curItem.getFavourite() > 0) {
            vHolder.favourite.setVisibility(View.VISIBLE);
        } else {
            vHolder.favourite.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the supplier cellar's name, or an empty builder when the supplier is Cellar.NONE,
     * which onBindViewHolder then hides.
     */
    private CharSequence makeSupplierText(CellarStorage cs) {
        CharSequence supplierText = "";
        StringBuilder sb = new StringBuilder();
        if (!cs.getSupplierCellar().equals(Cellar.NONE)) {
            sb.append(cs.getSupplierCellar().getName());
        }
        supplierText = sb;
        return supplierText;
    }

    public int getItemCount() {
        // A null list yields zero rows.
        return mStorageList == null ? 0 : mStorageList.size();
    }

    public void insert(CellarStorage object, int position) {
        mStorageList.add(position, object);
        notifyItemInserted(position);
    }

    public void insert(CellarStorage object) {
        // Appends, then finds the position by indexOf, which returns the first equal element; if
        // an equal record already sits earlier, that earlier index is the one notified.
        mStorageList.add(object);
        notifyItemInserted(getPosition(object));
    }

    public void remove(int position) {
        // The position must lie within the list; List.remove throws otherwise and no notification
        // is sent.
        this.mStorageList.remove(position);
        notifyItemRemoved(position);
    }

    public int remove(CellarStorage object) {
        // Returns -1 and sends no notification when the record is absent; matching uses
        // CellarStorage equality.
        int position = getPosition(object);
        if (position != -1) {
            this.mStorageList.remove(position);
            notifyItemRemoved(position);
        }
        return position;
    }

    public void clear() {
        this.mStorageList.clear();
        // Every position changes, so only a full refresh fits.
        notifyDataSetChanged();
    }

    public int getPosition(CellarStorage object) {
        return this.mStorageList.indexOf(object);
    }

    public CellarStorage getStorage(int position) {
        // Out-of-range positions, including -1 from getPosition, give null instead of throwing.
        if (position >= 0 && position < mStorageList.size()) {
            return this.mStorageList.get(position);
        }
        else {
            return null;
        }
    }

    public void sort(Comparator<CellarStorage> comparator) {
        // Sorts the backing list in place; any row may move, hence the full refresh.
        Collections.sort(this.mStorageList, comparator);
        notifyDataSetChanged();
    }

    private void fillImageLabelItem(ImageView iv, String filename) {
        try {
            // Any failure resolving or scaling the label is caught: the image is cleared, hidden
            // with INVISIBLE and logged, so one bad label does not stop the bind.
            Uri uri = CellarUtil.getUriFromLabel(iv.getContext(), filename);
            BitmapScaler scaledUtil = new BitmapScaler(iv.getContext(), uri, IMAGE_WIDTH_SCALED);
            iv.setImageBitmap(scaledUtil.getScaled());
            iv.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            iv.setImageDrawable(null);
            iv.setVisibility(View.INVISIBLE);
            Timber.e("cannot fill label %s: %s", filename, ex.getMessage());
        }
    }

    private void fillTextItem(TextView tv, CharSequence text) {
        // A null view is ignored; null or empty text hides it with GONE, otherwise the text is set
        // and shown.
        if (tv != null) {
            if (TextUtils.isEmpty(text)) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setText(text);
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    private Drawable getMaturityIcon(Context ctx, Maturity.MaturityState maturityState) {
        Drawable icon = null;
        int res_id = MaturityUtil.getMaturityIconResId(maturityState);
        // Resource id 0 means the state has no icon, so null is returned.
        if (res_id != 0) {
            icon = getIconFromCache(ctx, res_id);
        }
        return icon;
    }

    private Drawable getIconFromCache(Context ctx, int res_id) {
        if (!iconCache.containsKey(res_id)) {
            Drawable drawable = ctx.getResources().getDrawable(res_id);
            if (drawable != null) {
                // Sized to its intrinsic bounds once before caching, because setCompoundDrawables
                // does not size drawables itself.
                drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                iconCache.put(res_id, drawable);
            }
        }
        // When getDrawable returns null nothing is cached and this returns null.
        return iconCache.get(res_id);
    }

    private CharSequence makeCountryVintageText(CellarStorage cs) {
        CharSequence countryVintageText = "";
        StringBuilder sb = new StringBuilder();
        // Country "Italien" with vintage 2016 gives "Italien, 2016"; vintage 1700 fails isValid,
        // leaving "Italien"; no valid vintage and an empty country give "".
        if (isValid(cs.getVintage())) {
            if (!"".equals(cs.getCountry())) {
                sb.append(cs.getCountry()).append(", ");
            }
            sb.append(cs.getVintage());
            countryVintageText = sb;
        } else if (!"".equals(cs.getCountry())) {
            sb.append(cs.getCountry());
            countryVintageText = sb;
        }
        return countryVintageText;
    }

    private CharSequence makeProducerRegionText(CellarStorage cs) {
        CharSequence producerText = "";
        StringBuilder sb = new StringBuilder();
        // Producer "X", region "Y", both switches on give "X, Y"; producer switch off gives "Y";
        // region switch off gives "X". With no producer only the region can appear, and a producer
        // switched off with an empty region gives an empty builder that hides the line.
        if (TextUtils.isEmpty(cs.getProducer())) {
            if (prefDisplayRegion) {
                if (!TextUtils.isEmpty(cs.getRegion())) {
                    sb.append(cs.getRegion());
                    producerText = sb;
                }
            }
        } else {
            if (prefDisplayProducer) {
                sb.append(cs.getProducer());
            }
            if (prefDisplayRegion) {
                if (!TextUtils.isEmpty(cs.getRegion())) {
                    if (prefDisplayProducer) {
                        sb.append(", ");
                    }
                    sb.append(cs.getRegion());
                }
            }
            producerText = sb;
        }
        return producerText;
    }

    private CharSequence makeAppellationText(CellarStorage cs) {
        CharSequence appellationText = "";
        StringBuilder sb = new StringBuilder();
        // Copied into a builder only when non-empty; otherwise "" is returned.
        if (!TextUtils.isEmpty(cs.getAppellation())) {
            sb.append(cs.getAppellation());
            appellationText = sb;
        }
        return appellationText;
    }

    private CharSequence makeTypeVarietalText(CellarStorage cs) {
        CharSequence typeVarietalText = "";
        StringBuilder sb = new StringBuilder();
        // Type "T" and varietal "V" with both switches on give "T, V"; type switch off gives "V".
        // Without a type the varietal appears only when its switch is on.
        if (TextUtils.isEmpty(cs.getType())) {
            if (!prefDisplayVarietal || TextUtils.isEmpty(cs.getVarietal())) {
                return typeVarietalText;
            }
            sb.append(cs.getVarietal());
        } else {
            if (prefDisplayType) {
                sb.append(cs.getType());
            }
            if (prefDisplayVarietal && !TextUtils.isEmpty(cs.getVarietal())) {
                if (prefDisplayType) {
                    sb.append(", ");
                }
                sb.append(cs.getVarietal());
            }
        }
        return sb;
    }

    private LayoutInflater getLayoutInflater(Context context) {
        // Created from the first context seen and reused for every later holder.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }

    private boolean isValid(int vintage) {
        // Only years 1851 to 2199 count; 1850 and 2200 themselves are rejected.
        return vintage > 1850 && vintage < 2200;
    }

    public List<CellarStorage> getStorages() {
        // Returns the live backing list; changes made through it send no notifications.
        return mStorageList;
    }

    public void setStorages(List<CellarStorage> aStorageList) {
        // Replaces the reference without copying, then refreshes every row.
        mStorageList = aStorageList;
        notifyDataSetChanged();
    }
}
