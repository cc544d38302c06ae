/*
 * Turns a SyncReport into a flat list of rows for a RecyclerView, where each synchronized cellar
 * becomes a header row followed by rows for its synchronized storages. The list is built once in
 * the constructor, and getItemCount, getItemViewType and onBindViewHolder all index that same
 * list. A row's viewType decides which layout onCreateViewHolder inflates and which views
 * ViewHolder looks up. Storage rows also load a scaled label image when they are bound.
 */
package de.obvolio.android.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.SyncReport;
import de.obvolio.android.util.BitmapScaler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SyncReportAdapter extends RecyclerView.Adapter<SyncReportAdapter.ViewHolder> {
  private static final int ITEMVIEWTYPE_CELLAR = 0;
  private static final int ITEMVIEWTYPE_STORAGE = 1;

  /**
   * One display row. viewType is ITEMVIEWTYPE_CELLAR or ITEMVIEWTYPE_STORAGE; data holds the
   * CellarStorage for storage rows and stays null for cellar rows.
   */
  class SyncReportItem {
    String title;
    String text;
    Object data;
    int viewType;
  }

  private final List<SyncReportItem> mReportItemList;
  private final SyncReport mSyncReport;

  private final Context mContext;

  public SyncReportAdapter(Context context, SyncReport report) {
    mContext = context;
    mSyncReport = report;
    // The item list is fixed here, and nothing in this class rebuilds it or calls a notify method,
    // so later changes to the report are not shown.
    mReportItemList = buildReportItemList(report);
  }

  public static final String TAG = "SyncReportAdapter";

  private List<SyncReportItem> buildReportItemList(SyncReport report) {
    List<SyncReportItem> list = new ArrayList<>();
    // A null report yields an empty list, so the adapter shows zero rows.
    if (report == null) {
      return list;
    }
    List<Cellar> cellarList = new ArrayList<>();
    for (Cellar cellar : report.getSynchronizedCellarList()) {
      cellarList.add(cellar);
    }
    // Cellars that appear only through a synchronized storage are added after the explicitly
    // synchronized ones, so every storage still gets a header row. contains relies on
    // Cellar.equals, which also stops a second header when several storages share a cellar.
    for (CellarStorage cellarStorage : report.getSynchronizedStorageList()) {
      if (!cellarList.contains(cellarStorage.getCellar())) {
        cellarList.add(cellarStorage.getCellar());
      }
    }
    // Example: cellars [A] and storages [s1 in B, s2 in A] give the rows A, s2, B, s1.
    for (Cellar cellar : cellarList) {
      list.add(getSyncReportItemFromCellar(cellar));
      for (CellarStorage cellarStorage : findStoragesForCellar(cellar, report.getSynchronizedStorageList())) {
        list.add(getSyncReportItemFromStorage(cellarStorage));
      }
    }
    return list;
  }

  /**
   * Keeps the storages whose cellar equals the given one, in their original order, with one linear
   * scan per cellar.
   */
  private List<CellarStorage> findStoragesForCellar(Cellar cellar, List<CellarStorage> storages) {
    List<CellarStorage> result = new ArrayList<>();
    for (CellarStorage storage : storages) {
      if (storage.getCellar().equals(cellar)) {
        result.add(storage);
      }
    }
    return result;
  }

  private SyncReportItem getSyncReportItemFromStorage(CellarStorage storage) {
    SyncReportItem item = new SyncReportItem();
    item.viewType = ITEMVIEWTYPE_STORAGE;
    item.title = storage.getName();
    item.data = storage;
    // When the country is empty only the vintage is shown; otherwise country and vintage are
    // joined, e.g. country France with vintage 2015 gives "France, 2015".
    item.text = ("".equals(storage.getCountry()) ? Integer.toString(storage.getVintage()) : storage.getCountry() + ", " + Integer.toString(storage.getVintage()));
    return item;
  }

  private SyncReportItem getSyncReportItemFromCellar(Cellar cellar) {
    SyncReportItem item = new SyncReportItem();
    item.viewType = ITEMVIEWTYPE_CELLAR;
    item.title = cellar.getName();
    // Cellar rows show the toString form of the modification value and carry no data object.
    item.text = cellar.getModified().toString();
    return item;
  }

  /**
   * Holds the views for one row type only: cellar rows fill titleView and textView, storage rows
   * fill imageView, nameView and vintageView, and the getters for the other type return null.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    int viewType;
    private TextView titleView;
    private TextView textView;
    private ImageView imageView;
    private TextView nameView;
    private TextView vintageView;

    public ViewHolder(View view, int viewType) {
      super(view);
      this.viewType = viewType;
      if (viewType == ITEMVIEWTYPE_CELLAR) {
        titleView = (TextView) view.findViewById(R.id.result_title);
        textView = (TextView) view.findViewById(R.id.result_text);
      } else {
        imageView = (ImageView) view.findViewById(R.id.result_image);
        nameView = (TextView) view.findViewById(R.id.result_title);
        vintageView = (TextView) view.findViewById(R.id.result_text);
      }
    }

    public TextView getTitleView() {
      return titleView;
    }
    public TextView getTextView() {
      return textView;
    }
    public ImageView getImageView() {
      return imageView;
    }
    public TextView getNameView() {
      return nameView;
    }
    public TextView getVintageView() {
      return vintageView;
    }

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    if (viewType == ITEMVIEWTYPE_CELLAR) {
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sync_report_item_cellar_view, parent, false);
    } else {
      itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sync_report_item_storage_view, parent, false);
    }
    return new ViewHolder(itemView, viewType);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Checking holder.viewType works because RecyclerView creates each holder from getItemViewType
    // for its position, so the holder and the item always have the same type.
    if (holder.viewType == ITEMVIEWTYPE_CELLAR) {
      holder.getTitleView().setText(mReportItemList.get(position).title);
      holder.getTextView().setText(mReportItemList.get(position).text);
    } else {
      holder.getNameView().setText(mReportItemList.get(position).title);
      holder.getVintageView().setText(mReportItemList.get(position).text);
      // A null scaler hides the image view instead of setting a bitmap.
      BitmapScaler bitmapScaler = getBitmapScaler(position);
      if (bitmapScaler != null) {
        holder.getImageView().setImageBitmap(bitmapScaler.getScaled());
      } else {
        holder.getImageView().setVisibility(ImageView.GONE);
      }
    }
  }

  private BitmapScaler getBitmapScaler(int position) {
    if (mReportItemList.get(position).data == null) { // no associated storage
      return null;
    }
    CellarStorage storage = (CellarStorage) mReportItemList.get(position).data;

    BitmapScaler bitmapScaler;
    String labelFilename = storage.getLabel();
    // Resolves the stored label name to a full path before decoding.
    String filename = getLabelPath(labelFilename);
    try {
      bitmapScaler = new BitmapScaler(mContext, filename, 20);
    } catch (IOException xcp) {
      Timber.e("failed to scale image from %s", filename);
      bitmapScaler = new BitmapScaler(mContext.getResources(), R.drawable.ic_wine, 20);
    }
    return bitmapScaler;
  }

  /**
   * Example: label "a.jpg" becomes the files directory plus "/a.jpg", while "/x/a.jpg" is returned
   * unchanged.
   */
  private String getLabelPath(String labelFilename) {
    /* names without leading '/' are relative to the app's files directory */
    return !labelFilename.startsWith("/") ? mContext.getFilesDir() + "/" + labelFilename : labelFilename;
  }

  @Override
  public int getItemCount() {
    return mReportItemList.size();
  }

  @Override
  public int getItemViewType(int position) {
    return mReportItemList.get(position).viewType;
  }
}
