/*
 * Binds the widgets of the storage layout to typed final fields, so callers reach each one without
 * repeated id lookups. Control enters either through an inflate overload, which inflates
 * R.layout.storage and hands the new root to bind, or through bind directly when a hierarchy
 * already exists. bind resolves every required child in a fixed order inside a labelled block. If
 * all lookups succeed it constructs the binding; the first lookup that yields null breaks out to a
 * NullPointerException naming that id. Apart from these view references, an instance holds no
 * state, and getRoot returns the NestedScrollView that is also exposed as storageView.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;
import de.obvolio.android.ui.NumberPicker;

/**
 * Instances come only from bind, because the constructor is private, and every field points into
 * the single hierarchy under rootView.
 */
public final class StorageBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. It holds the same object as the public storageView
   * field, because bind casts the root itself to NestedScrollView for both.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Each public field is assigned once in the constructor from a lookup in bind and refers to a
   * view inside rootView. The binding adds no listeners or state to these views.
   */
  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonSave;

  @NonNull
  public final TextView lblStorageAcidity;

  @NonNull
  public final TextView lblStorageAppellation;

  @NonNull
  public final TextView lblStorageNote;

  @NonNull
  public final TextView lblStorageRating;

  @NonNull
  public final TextView lblStorageRegion;

  @NonNull
  public final TextView lblStorageSugar;

  @NonNull
  public final Button lookupProductinfoButton;

  @NonNull
  public final LinearLayout lytStorageBestAge;

  @NonNull
  public final LinearLayout lytStorageMinAge;

  @NonNull
  public final ImageView newStorageImage;

  @NonNull
  public final ImageView newStorageImageBack;

  @NonNull
  public final EditText newStorageName;

  @NonNull
  public final EditText newStorageScancode;

  @NonNull
  public final EditText newStorageScancodeFormat;

  @NonNull
  public final Button removeFotoBackButton;

  @NonNull
  public final Button removeFotoButton;

  @NonNull
  public final Button removeScancodeButton;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final Button selectFotoBackButton;

  @NonNull
  public final Button selectFotoButton;

  @NonNull
  public final EditText storageAcidity;

  @NonNull
  public final EditText storageAlcoholStrength;

  @NonNull
  public final AutoCompleteTextView storageAppellation;

  @NonNull
  public final NumberPicker storageBestAge;

  @NonNull
  public final AutoCompleteTextView storageCountry;

  @NonNull
  public final Spinner storageCurrency;

  @NonNull
  public final NumberPicker storageCurrentCount;

  @NonNull
  public final CheckBox storageFavourite;

  @NonNull
  public final NumberPicker storageInitialCount;

  @NonNull
  public final AutoCompleteTextView storageLocation;

  @NonNull
  public final NumberPicker storageMaxAge;

  @NonNull
  public final NumberPicker storageMinAge;

  @NonNull
  public final AutoCompleteTextView storageNote;

  @NonNull
  public final EditText storagePrice;

  @NonNull
  public final AutoCompleteTextView storageProducer;

  @NonNull
  public final RatingBar storageRating;

  @NonNull
  public final AutoCompleteTextView storageRegion;

  @NonNull
  public final DatePicker storageStored;

  @NonNull
  public final EditText storageSugar;

  @NonNull
  public final EditText storageSupplier;

  @NonNull
  public final AutoCompleteTextView storageType;

  @NonNull
  public final AutoCompleteTextView storageVarietal;

  /**
   * Not a child lookup. bind fills this with the root view cast to NestedScrollView, so it is
   * identical to getRoot().
   */
  @NonNull
  public final NestedScrollView storageView;

  @NonNull
  public final NumberPicker storageVintage;

  @NonNull
  public final EditText storageVolume;

  @NonNull
  public final Button takeFotoBackButton;

  @NonNull
  public final Button takeFotoButton;

  /**
   * The constructor only assigns and does no null checks, because bind calls it only after every
   * lookup returned non-null. Many parameters share a type, such as the Buttons or the
   * AutoCompleteTextViews. The argument order in bind's call must therefore match this list, since
   * a swap would still compile and silently wire the wrong widget.
   */
  private StorageBinding(@NonNull NestedScrollView rootView, @NonNull Button buttonCancel,
      @NonNull Button buttonSave, @NonNull TextView lblStorageAcidity,
      @NonNull TextView lblStorageAppellation, @NonNull TextView lblStorageNote,
      @NonNull TextView lblStorageRating, @NonNull TextView lblStorageRegion,
      @NonNull TextView lblStorageSugar, @NonNull Button lookupProductinfoButton,
      @NonNull LinearLayout lytStorageBestAge, @NonNull LinearLayout lytStorageMinAge,
      @NonNull ImageView newStorageImage, @NonNull ImageView newStorageImageBack,
      @NonNull EditText newStorageName, @NonNull EditText newStorageScancode,
      @NonNull EditText newStorageScancodeFormat, @NonNull Button removeFotoBackButton,
      @NonNull Button removeFotoButton, @NonNull Button removeScancodeButton,
      @NonNull Button scanButton, @NonNull Button selectFotoBackButton,
      @NonNull Button selectFotoButton, @NonNull EditText storageAcidity,
      @NonNull EditText storageAlcoholStrength, @NonNull AutoCompleteTextView storageAppellation,
      @NonNull NumberPicker storageBestAge, @NonNull AutoCompleteTextView storageCountry,
      @NonNull Spinner storageCurrency, @NonNull NumberPicker storageCurrentCount,
      @NonNull CheckBox storageFavourite, @NonNull NumberPicker storageInitialCount,
      @NonNull AutoCompleteTextView storageLocation, @NonNull NumberPicker storageMaxAge,
      @NonNull NumberPicker storageMinAge, @NonNull AutoCompleteTextView storageNote,
      @NonNull EditText storagePrice, @NonNull AutoCompleteTextView storageProducer,
      @NonNull RatingBar storageRating, @NonNull AutoCompleteTextView storageRegion,
      @NonNull DatePicker storageStored, @NonNull EditText storageSugar,
      @NonNull EditText storageSupplier, @NonNull AutoCompleteTextView storageType,
      @NonNull AutoCompleteTextView storageVarietal, @NonNull NestedScrollView storageView,
      @NonNull NumberPicker storageVintage, @NonNull EditText storageVolume,
      @NonNull Button takeFotoBackButton, @NonNull Button takeFotoButton) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonSave = buttonSave;
    this.lblStorageAcidity = lblStorageAcidity;
    this.lblStorageAppellation = lblStorageAppellation;
    this.lblStorageNote = lblStorageNote;
    this.lblStorageRating = lblStorageRating;
    this.lblStorageRegion = lblStorageRegion;
    this.lblStorageSugar = lblStorageSugar;
    this.lookupProductinfoButton = lookupProductinfoButton;
    this.lytStorageBestAge = lytStorageBestAge;
    this.lytStorageMinAge = lytStorageMinAge;
    this.newStorageImage = newStorageImage;
    this.newStorageImageBack = newStorageImageBack;
    this.newStorageName = newStorageName;
    this.newStorageScancode = newStorageScancode;
    this.newStorageScancodeFormat = newStorageScancodeFormat;
    this.removeFotoBackButton = removeFotoBackButton;
    this.removeFotoButton = removeFotoButton;
    this.removeScancodeButton = removeScancodeButton;
    this.scanButton = scanButton;
    this.selectFotoBackButton = selectFotoBackButton;
    this.selectFotoButton = selectFotoButton;
    this.storageAcidity = storageAcidity;
    this.storageAlcoholStrength = storageAlcoholStrength;
    this.storageAppellation = storageAppellation;
    this.storageBestAge = storageBestAge;
    this.storageCountry = storageCountry;
    this.storageCurrency = storageCurrency;
    this.storageCurrentCount = storageCurrentCount;
    this.storageFavourite = storageFavourite;
    this.storageInitialCount = storageInitialCount;
    this.storageLocation = storageLocation;
    this.storageMaxAge = storageMaxAge;
    this.storageMinAge = storageMinAge;
    this.storageNote = storageNote;
    this.storagePrice = storagePrice;
    this.storageProducer = storageProducer;
    this.storageRating = storageRating;
    this.storageRegion = storageRegion;
    this.storageStored = storageStored;
    this.storageSugar = storageSugar;
    this.storageSupplier = storageSupplier;
    this.storageType = storageType;
    this.storageVarietal = storageVarietal;
    this.storageView = storageView;
    this.storageVintage = storageVintage;
    this.storageVolume = storageVolume;
    this.takeFotoBackButton = takeFotoBackButton;
    this.takeFotoButton = takeFotoButton;
  }

  /**
   * Satisfies ViewBinding with the narrower return type NestedScrollView, so callers that need
   * scroll behaviour need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes have no container to resolve
   * against. The caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always passed as false so that LayoutInflater returns the layout's own root
    // rather than parent. With true, inflate would return parent and bind would search the wrong
    // view. A non-null parent still supplies layout params during inflation.
    View root = inflater.inflate(R.layout.storage, parent, false);
    // Attaching is done by hand after inflation. When attachToParent is true, parent must be
    // non-null despite @Nullable, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing, the exception is thrown while root is
    // already a child of parent.
    return bind(root);
  }

  /**
   * Accepts a hierarchy inflated elsewhere as well as the one built by inflate. Preconditions:
   * rootView must itself be a NestedScrollView, and each id must resolve beneath it to a view of
   * the declared class. A ClassCastException signals a type mismatch, and the NullPointerException
   * below signals an absent id.
   */
  @NonNull
  public static StorageBinding bind(@NonNull View rootView) {
    // Every required child is looked up in turn; the first missing one ends the search.
    int id;
    // The labelled block lets any failed lookup jump past the return with break. The code after
    // the block therefore runs only on failure.
    missingId: {
      // id is reassigned before each lookup, so at a break it still holds the id of the view that
      // came back null. For example, if storage_price is absent, id equals R.id.storage_price when
      // control leaves the block.
      id = R.id.button_cancel;
      // findChildViewById looks the id up under rootView and yields null when nothing matches. Its
      // generic return lets the assignment choose Button without an explicit cast.
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.button_save;
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.lbl_storage_acidity;
      TextView lblStorageAcidity = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageAcidity == null) {
        break missingId;
      }

      id = R.id.lbl_storage_appellation;
      TextView lblStorageAppellation = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageAppellation == null) {
        break missingId;
      }

      id = R.id.lbl_storage_note;
      TextView lblStorageNote = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageNote == null) {
        break missingId;
      }

      id = R.id.lbl_storage_rating;
      TextView lblStorageRating = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageRating == null) {
        break missingId;
      }

      id = R.id.lbl_storage_region;
      TextView lblStorageRegion = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageRegion == null) {
        break missingId;
      }

      id = R.id.lbl_storage_sugar;
      TextView lblStorageSugar = ViewBindings.findChildViewById(rootView, id);
      if (lblStorageSugar == null) {
        break missingId;
      }

      id = R.id.lookup_productinfo_button;
      Button lookupProductinfoButton = ViewBindings.findChildViewById(rootView, id);
      if (lookupProductinfoButton == null) {
        break missingId;
      }

      id = R.id.lyt_storage_best_age;
      LinearLayout lytStorageBestAge = ViewBindings.findChildViewById(rootView, id);
      if (lytStorageBestAge == null) {
        break missingId;
      }

      id = R.id.lyt_storage_min_age;
      LinearLayout lytStorageMinAge = ViewBindings.findChildViewById(rootView, id);
      if (lytStorageMinAge == null) {
        break missingId;
      }

      // Lookups follow the alphabetical order of the field names rather than the layout's nesting.
      // That order therefore decides which missing view is reported when several are absent.
      id = R.id.newStorageImage;
      ImageView newStorageImage = ViewBindings.findChildViewById(rootView, id);
      if (newStorageImage == null) {
        break missingId;
      }

      id = R.id.newStorageImage_back;
      ImageView newStorageImageBack = ViewBindings.findChildViewById(rootView, id);
      if (newStorageImageBack == null) {
        break missingId;
      }

      id = R.id.newStorageName;
      EditText newStorageName = ViewBindings.findChildViewById(rootView, id);
      if (newStorageName == null) {
        break missingId;
      }

      id = R.id.newStorageScancode;
      EditText newStorageScancode = ViewBindings.findChildViewById(rootView, id);
      if (newStorageScancode == null) {
        break missingId;
      }

      id = R.id.newStorageScancodeFormat;
      EditText newStorageScancodeFormat = ViewBindings.findChildViewById(rootView, id);
      if (newStorageScancodeFormat == null) {
        break missingId;
      }

      id = R.id.remove_foto_back_button;
      Button removeFotoBackButton = ViewBindings.findChildViewById(rootView, id);
      if (removeFotoBackButton == null) {
        break missingId;
      }

      id = R.id.remove_foto_button;
      Button removeFotoButton = ViewBindings.findChildViewById(rootView, id);
      if (removeFotoButton == null) {
        break missingId;
      }

      id = R.id.remove_scancode_button;
      Button removeScancodeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeScancodeButton == null) {
        break missingId;
      }

      id = R.id.scan_button;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.select_foto_back_button;
      Button selectFotoBackButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFotoBackButton == null) {
        break missingId;
      }

      id = R.id.select_foto_button;
      Button selectFotoButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFotoButton == null) {
        break missingId;
      }

      id = R.id.storage_acidity;
      EditText storageAcidity = ViewBindings.findChildViewById(rootView, id);
      if (storageAcidity == null) {
        break missingId;
      }

      id = R.id.storage_alcohol_strength;
      EditText storageAlcoholStrength = ViewBindings.findChildViewById(rootView, id);
      if (storageAlcoholStrength == null) {
        break missingId;
      }

      id = R.id.storage_appellation;
      AutoCompleteTextView storageAppellation = ViewBindings.findChildViewById(rootView, id);
      if (storageAppellation == null) {
        break missingId;
      }

      id = R.id.storage_best_age;
      // NumberPicker here is de.obvolio.android.ui.NumberPicker, not the platform widget.
      // The result is cast to the declared type on assignment, so a layout element of another
      // class throws ClassCastException instead of the missing-view error.
      NumberPicker storageBestAge = ViewBindings.findChildViewById(rootView, id);
      if (storageBestAge == null) {
        break missingId;
      }

      id = R.id.storage_country;
      AutoCompleteTextView storageCountry = ViewBindings.findChildViewById(rootView, id);
      if (storageCountry == null) {
        break missingId;
      }

      id = R.id.storage_currency;
      Spinner storageCurrency = ViewBindings.findChildViewById(rootView, id);
      if (storageCurrency == null) {
        break missingId;
      }

      id = R.id.storage_current_count;
      NumberPicker storageCurrentCount = ViewBindings.findChildViewById(rootView, id);
      if (storageCurrentCount == null) {
        break missingId;
      }

      id = R.id.storage_favourite;
      CheckBox storageFavourite = ViewBindings.findChildViewById(rootView, id);
      if (storageFavourite == null) {
        break missingId;
      }

      id = R.id.storage_initial_count;
      NumberPicker storageInitialCount = ViewBindings.findChildViewById(rootView, id);
      if (storageInitialCount == null) {
        break missingId;
      }

      id = R.id.storage_location;
      AutoCompleteTextView storageLocation = ViewBindings.findChildViewById(rootView, id);
      if (storageLocation == null) {
        break missingId;
      }

      id = R.id.storage_max_age;
      NumberPicker storageMaxAge = ViewBindings.findChildViewById(rootView, id);
      if (storageMaxAge == null) {
        break missingId;
      }

      id = R.id.storage_min_age;
      NumberPicker storageMinAge = ViewBindings.findChildViewById(rootView, id);
      if (storageMinAge == null) {
        break missingId;
      }

      id = R.id.storage_note;
      AutoCompleteTextView storageNote = ViewBindings.findChildViewById(rootView, id);
      if (storageNote == null) {
        break missingId;
      }

      id = R.id.storage_price;
      EditText storagePrice = ViewBindings.findChildViewById(rootView, id);
      if (storagePrice == null) {
        break missingId;
      }

      id = R.id.storage_producer;
      AutoCompleteTextView storageProducer = ViewBindings.findChildViewById(rootView, id);
      if (storageProducer == null) {
        break missingId;
      }

      id = R.id.storage_rating;
      RatingBar storageRating = ViewBindings.findChildViewById(rootView, id);
      if (storageRating == null) {
        break missingId;
      }

      id = R.id.storage_region;
      AutoCompleteTextView storageRegion = ViewBindings.findChildViewById(rootView, id);
      if (storageRegion == null) {
        break missingId;
      }

      id = R.id.storage_stored;
      // A DatePicker, RatingBar, Spinner or CheckBox is checked exactly like the text fields. The
      // binding only locates these widgets and sets none of their values.
      DatePicker storageStored = ViewBindings.findChildViewById(rootView, id);
      if (storageStored == null) {
        break missingId;
      }

      id = R.id.storage_sugar;
      EditText storageSugar = ViewBindings.findChildViewById(rootView, id);
      if (storageSugar == null) {
        break missingId;
      }

      id = R.id.storage_supplier;
      EditText storageSupplier = ViewBindings.findChildViewById(rootView, id);
      if (storageSupplier == null) {
        break missingId;
      }

      id = R.id.storage_type;
      AutoCompleteTextView storageType = ViewBindings.findChildViewById(rootView, id);
      if (storageType == null) {
        break missingId;
      }

      id = R.id.storage_varietal;
      AutoCompleteTextView storageVarietal = ViewBindings.findChildViewById(rootView, id);
      if (storageVarietal == null) {
        break missingId;
      }

      // The root is taken as storageView with no lookup and no null check, because rootView is
      // already non-null. Its place between storage_varietal and storage_vintage keeps the sorted
      // field order. A root of another class fails here with ClassCastException, after all earlier
      // lookups have already passed.
      NestedScrollView storageView = (NestedScrollView) rootView;

      id = R.id.storage_vintage;
      NumberPicker storageVintage = ViewBindings.findChildViewById(rootView, id);
      if (storageVintage == null) {
        break missingId;
      }

      id = R.id.storage_volume;
      EditText storageVolume = ViewBindings.findChildViewById(rootView, id);
      if (storageVolume == null) {
        break missingId;
      }

      id = R.id.take_foto_back_button;
      Button takeFotoBackButton = ViewBindings.findChildViewById(rootView, id);
      if (takeFotoBackButton == null) {
        break missingId;
      }

      // This is the last required child. Once it passes, every declared view has been found and
      // control can reach the return.
      id = R.id.take_foto_button;
      Button takeFotoButton = ViewBindings.findChildViewById(rootView, id);
      if (takeFotoButton == null) {
        break missingId;
      }

      // The root is cast again to the class already used for storageView, so rootView and
      // storageView end up as the same object. This line is reached only when no lookup broke out,
      // so a returned binding never has a null field.
      return new StorageBinding((NestedScrollView) rootView, buttonCancel, buttonSave,
          lblStorageAcidity, lblStorageAppellation, lblStorageNote, lblStorageRating,
          lblStorageRegion, lblStorageSugar, lookupProductinfoButton, lytStorageBestAge,
          lytStorageMinAge, newStorageImage, newStorageImageBack, newStorageName,
          newStorageScancode, newStorageScancodeFormat, removeFotoBackButton, removeFotoButton,
          removeScancodeButton, scanButton, selectFotoBackButton, selectFotoButton,
          storageAcidity, storageAlcoholStrength, storageAppellation, storageBestAge,
          storageCountry, storageCurrency, storageCurrentCount, storageFavourite,
          storageInitialCount, storageLocation, storageMaxAge, storageMinAge, storageNote,
          storagePrice, storageProducer, storageRating, storageRegion, storageStored, storageSugar,
          storageSupplier, storageType, storageVarietal, storageView, storageVintage, storageVolume,
          takeFotoBackButton, takeFotoButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, for example one ending in id/storage_price, so the message names
    // the layout id rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here lets bind keep its @NonNull return type. Callers see the failure at bind time
    // instead of later, on a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
