/*
 * Gives typed access to the 25 views of the storage_show layout, whose root is a ScrollView.
 * inflate builds the tree, optionally adds it to a parent, and always ends in bind. bind looks up
 * 24 children by id in a fixed order and throws on the first one missing. The remaining field,
 * storageShowView, is the root itself. The private constructor only stores what bind found, so
 * every instance is fully bound.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class StorageShowBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to ScrollView; every field except storageShowView was found
   * beneath it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Labels, images, the rating bar and value texts are all required: if any is absent from the
   * layout, bind fails and no binding is made.
   */
  @NonNull
  public final TextView labelStorageMaxAge;

  @NonNull
  public final TextView labelStorageSupplier;

  @NonNull
  public final ImageView maxAge;

  @NonNull
  public final RatingBar rating;

  @NonNull
  public final ImageView scancode1d;

  @NonNull
  public final TextView storageAcidity;

  @NonNull
  public final TextView storageAlcoholStrength;

  @NonNull
  public final TextView storageAppellation;

  @NonNull
  public final TextView storageCount;

  @NonNull
  public final TextView storageCountryYear;

  @NonNull
  public final ImageView storageFavourite;

  @NonNull
  public final ImageView storageImage;

  @NonNull
  public final ImageView storageImageBack;

  @NonNull
  public final TextView storageName;

  @NonNull
  public final TextView storageNote;

  @NonNull
  public final TextView storagePrice;

  @NonNull
  public final TextView storageProducerRegion;

  @NonNull
  public final TextView storageScancode;

  /**
   * Set to rootView itself in bind, so it is the same object that getRoot() returns, not a
   * separate child.
   */
  @NonNull
  public final ScrollView storageShowView;

  @NonNull
  public final TextView storageStored;

  @NonNull
  public final TextView storageSugar;

  @NonNull
  public final TextView storageSupplier;

  @NonNull
  public final TextView storageType;

  @NonNull
  public final TextView storageVarietal;

  @NonNull
  public final TextView storageVolume;

  /**
   * Only bind calls this, with the 24 found children and the root passed twice, once as rootView
   * and once as storageShowView.
   */
  private StorageShowBinding(@NonNull ScrollView rootView,
      @NonNull TextView labelStorageMaxAge, @NonNull TextView labelStorageSupplier,
      @NonNull ImageView maxAge, @NonNull RatingBar rating, @NonNull ImageView scancode1d,
      @NonNull TextView storageAcidity, @NonNull TextView storageAlcoholStrength,
      @NonNull TextView storageAppellation, @NonNull TextView storageCount,
      @NonNull TextView storageCountryYear, @NonNull ImageView storageFavourite,
      @NonNull ImageView storageImage, @NonNull ImageView storageImageBack,
      @NonNull TextView storageName, @NonNull TextView storageNote,
      @NonNull TextView storagePrice, @NonNull TextView storageProducerRegion,
      @NonNull TextView storageScancode, @NonNull ScrollView storageShowView,
      @NonNull TextView storageStored, @NonNull TextView storageSugar,
      @NonNull TextView storageSupplier, @NonNull TextView storageType,
      @NonNull TextView storageVarietal, @NonNull TextView storageVolume) {
    this.rootView = rootView;
    this.labelStorageMaxAge = labelStorageMaxAge;
    this.labelStorageSupplier = labelStorageSupplier;
    this.maxAge = maxAge;
    this.rating = rating;
    this.scancode1d = scancode1d;
    this.storageAcidity = storageAcidity;
    this.storageAlcoholStrength = storageAlcoholStrength;
    this.storageAppellation = storageAppellation;
    this.storageCount = storageCount;
    this.storageCountryYear = storageCountryYear;
    this.storageFavourite = storageFavourite;
    this.storageImage = storageImage;
    this.storageImageBack = storageImageBack;
    this.storageName = storageName;
    this.storageNote = storageNote;
    this.storagePrice = storagePrice;
    this.storageProducerRegion = storageProducerRegion;
    this.storageScancode = storageScancode;
    this.storageShowView = storageShowView;
    this.storageStored = storageStored;
    this.storageSugar = storageSugar;
    this.storageSupplier = storageSupplier;
    this.storageType = storageType;
    this.storageVarietal = storageVarietal;
    this.storageVolume = storageVolume;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageShowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller must add getRoot() to a view hierarchy and supply its
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment stays manual because inflating with attachToRoot true would return the parent,
    // and bind needs the layout's own root; a true attachToParent requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.storage_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageShowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checks run from label_storage_max_age through storage_volume; if both storage_name and
      // storage_volume were missing, the exception would name storage_name.
      id = R.id.label_storage_max_age;
      // Assigning the generic lookup result to a TextView casts it, so a view of another type
      // under this id throws ClassCastException instead of the missing-view exception.
      TextView labelStorageMaxAge = ViewBindings.findChildViewById(rootView, id);
      if (labelStorageMaxAge == null) {
        break missingId;
      }

      id = R.id.label_storage_supplier;
      TextView labelStorageSupplier = ViewBindings.findChildViewById(rootView, id);
      if (labelStorageSupplier == null) {
        break missingId;
      }

      id = R.id.max_age;
      ImageView maxAge = ViewBindings.findChildViewById(rootView, id);
      if (maxAge == null) {
        break missingId;
      }

      // This id must resolve to a RatingBar; a plain TextView or ImageView with the id fails the
      // assignment cast.
      id = R.id.rating;
      RatingBar rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      // scancode_1d is bound as an ImageView; a TextView with this id would fail the assignment
      // cast.
      id = R.id.scancode_1d;
      ImageView scancode1d = ViewBindings.findChildViewById(rootView, id);
      if (scancode1d == null) {
        break missingId;
      }

      id = R.id.storage_acidity;
      TextView storageAcidity = ViewBindings.findChildViewById(rootView, id);
      if (storageAcidity == null) {
        break missingId;
      }

      id = R.id.storage_alcohol_strength;
      TextView storageAlcoholStrength = ViewBindings.findChildViewById(rootView, id);
      if (storageAlcoholStrength == null) {
        break missingId;
      }

      id = R.id.storage_appellation;
      TextView storageAppellation = ViewBindings.findChildViewById(rootView, id);
      if (storageAppellation == null) {
        break missingId;
      }

      id = R.id.storage_count;
      TextView storageCount = ViewBindings.findChildViewById(rootView, id);
      if (storageCount == null) {
        break missingId;
      }

      id = R.id.storage_country_year;
      TextView storageCountryYear = ViewBindings.findChildViewById(rootView, id);
      if (storageCountryYear == null) {
        break missingId;
      }

      id = R.id.storage_favourite;
      ImageView storageFavourite = ViewBindings.findChildViewById(rootView, id);
      if (storageFavourite == null) {
        break missingId;
      }

      id = R.id.storage_image;
      ImageView storageImage = ViewBindings.findChildViewById(rootView, id);
      if (storageImage == null) {
        break missingId;
      }

      id = R.id.storage_image_back;
      ImageView storageImageBack = ViewBindings.findChildViewById(rootView, id);
      if (storageImageBack == null) {
        break missingId;
      }

      id = R.id.storage_name;
      TextView storageName = ViewBindings.findChildViewById(rootView, id);
      if (storageName == null) {
        break missingId;
      }

      id = R.id.storage_note;
      TextView storageNote = ViewBindings.findChildViewById(rootView, id);
      if (storageNote == null) {
        break missingId;
      }

      id = R.id.storage_price;
      TextView storagePrice = ViewBindings.findChildViewById(rootView, id);
      if (storagePrice == null) {
        break missingId;
      }

      id = R.id.storage_producer_region;
      TextView storageProducerRegion = ViewBindings.findChildViewById(rootView, id);
      if (storageProducerRegion == null) {
        break missingId;
      }

      id = R.id.storage_scancode;
      TextView storageScancode = ViewBindings.findChildViewById(rootView, id);
      if (storageScancode == null) {
        break missingId;
      }

      // The root cast comes after the first 18 lookups, so a missing earlier child is reported
      // with the missing-view exception before a wrong root type can raise ClassCastException
      // here.
      ScrollView storageShowView = (ScrollView) rootView;

      // These last six lookups run after the root cast, so they are reached only when the root is
      // a ScrollView.
      id = R.id.storage_stored;
      TextView storageStored = ViewBindings.findChildViewById(rootView, id);
      if (storageStored == null) {
        break missingId;
      }

      id = R.id.storage_sugar;
      TextView storageSugar = ViewBindings.findChildViewById(rootView, id);
      if (storageSugar == null) {
        break missingId;
      }

      id = R.id.storage_supplier;
      TextView storageSupplier = ViewBindings.findChildViewById(rootView, id);
      if (storageSupplier == null) {
        break missingId;
      }

      id = R.id.storage_type;
      TextView storageType = ViewBindings.findChildViewById(rootView, id);
      if (storageType == null) {
        break missingId;
      }

      id = R.id.storage_varietal;
      TextView storageVarietal = ViewBindings.findChildViewById(rootView, id);
      if (storageVarietal == null) {
        break missingId;
      }

      id = R.id.storage_volume;
      TextView storageVolume = ViewBindings.findChildViewById(rootView, id);
      if (storageVolume == null) {
        break missingId;
      }

      // rootView is cast again for the first argument; it is the same object as storageShowView.
      return new StorageShowBinding((ScrollView) rootView, labelStorageMaxAge, labelStorageSupplier,
          maxAge, rating, scancode1d, storageAcidity, storageAlcoholStrength, storageAppellation,
          storageCount, storageCountryYear, storageFavourite, storageImage, storageImageBack,
          storageName, storageNote, storagePrice, storageProducerRegion, storageScancode,
          storageShowView, storageStored, storageSugar, storageSupplier, storageType,
          storageVarietal, storageVolume);
    }
    // Reached only through a break, with id set to the first missing view. An example message is
    // "Missing required view with ID: de.obvolio.android:id/storage_name".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null guarantees callers never see a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
