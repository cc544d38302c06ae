/*
 * Holds typed references to the views of the storage_list layout, whose root is a LinearLayout, so
 * callers can use 19 child views without looking up ids themselves. Both inflate overloads build
 * the view tree and pass its root to bind. bind finds each required child, and the private
 * constructor only stores what bind found. An instance is therefore either fully bound or never
 * created, because bind throws on the first missing child. The fields are final and set once, so
 * the object is a fixed snapshot of one inflated tree.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class StorageListBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, cast to LinearLayout. getRoot returns it, and every
   * public field below was found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is set only from a successful lookup in bind, so none of them is null
   * in a constructed instance.
   */
  @NonNull
  public final TextView acidity;

  @NonNull
  public final TextView alcoholStrength;

  @NonNull
  public final TextView appellation;

  @NonNull
  public final TextView country;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final TextView itemCount;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView maxAgeDate;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView producer;

  @NonNull
  public final RatingBar rating;

  @NonNull
  public final ImageView smallFavourite;

  @NonNull
  public final TextView sugar;

  @NonNull
  public final TextView supplierName;

  @NonNull
  public final TextView type;

  @NonNull
  public final TextView volume;

  /**
   * Private, so bind is the only caller; an instance can exist only after all 19 lookups have
   * returned non-null views.
   */
  private StorageListBinding(@NonNull LinearLayout rootView, @NonNull TextView acidity,
      @NonNull TextView alcoholStrength, @NonNull TextView appellation, @NonNull TextView country,
      @NonNull ImageView image, @NonNull ImageView imageBack, @NonNull TextView itemCount,
      @NonNull TextView location, @NonNull TextView maxAgeDate, @NonNull TextView name,
      @NonNull TextView note, @NonNull TextView price, @NonNull TextView producer,
      @NonNull RatingBar rating, @NonNull ImageView smallFavourite, @NonNull TextView sugar,
      @NonNull TextView supplierName, @NonNull TextView type, @NonNull TextView volume) {
    this.rootView = rootView;
    this.acidity = acidity;
    this.alcoholStrength = alcoholStrength;
    this.appellation = appellation;
    this.country = country;
    this.image = image;
    this.imageBack = imageBack;
    this.itemCount = itemCount;
    this.location = location;
    this.maxAgeDate = maxAgeDate;
    this.name = name;
    this.note = note;
    this.price = price;
    this.producer = producer;
    this.rating = rating;
    this.smallFavourite = smallFavourite;
    this.sugar = sugar;
    this.supplierName = supplierName;
    this.type = type;
    this.volume = volume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and false, so the root gets no layout params from a parent; the caller must
   * add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static StorageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attachToRoot true it returns the parent
    // rather than the layout's root; parent is still passed so that the root gets layout params
    // built for that parent.
    View root = inflater.inflate(R.layout.storage_list, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so it always works on the layout's own root view.
    return bind(root);
  }

  @NonNull
  public static StorageListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order below, and only the first failure is reported: if both acidity
      // and volume were absent, the exception names acidity.
      id = R.id.acidity;
      // findChildViewById is generic, so assigning its result to a TextView casts it; a view with
      // this id but of another type throws ClassCastException here instead of the missing-view
      // exception.
      TextView acidity = ViewBindings.findChildViewById(rootView, id);
      if (acidity == null) {
        break missingId;
      }

      id = R.id.alcohol_strength;
      TextView alcoholStrength = ViewBindings.findChildViewById(rootView, id);
      if (alcoholStrength == null) {
        break missingId;
      }

      id = R.id.appellation;
      TextView appellation = ViewBindings.findChildViewById(rootView, id);
      if (appellation == null) {
        break missingId;
      }

      id = R.id.country;
      TextView country = ViewBindings.findChildViewById(rootView, id);
      if (country == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_back;
      ImageView imageBack = ViewBindings.findChildViewById(rootView, id);
      if (imageBack == null) {
        break missingId;
      }

      id = R.id.item_count;
      TextView itemCount = ViewBindings.findChildViewById(rootView, id);
      if (itemCount == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.max_age_date;
      TextView maxAgeDate = ViewBindings.findChildViewById(rootView, id);
      if (maxAgeDate == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.producer;
      TextView producer = ViewBindings.findChildViewById(rootView, id);
      if (producer == null) {
        break missingId;
      }

      id = R.id.rating;
      // This id must resolve to a RatingBar; a plain TextView or ImageView with the id would fail
      // the assignment cast.
      RatingBar rating = ViewBindings.findChildViewById(rootView, id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.small_favourite;
      ImageView smallFavourite = ViewBindings.findChildViewById(rootView, id);
      if (smallFavourite == null) {
        break missingId;
      }

      id = R.id.sugar;
      TextView sugar = ViewBindings.findChildViewById(rootView, id);
      if (sugar == null) {
        break missingId;
      }

      id = R.id.supplier_name;
      TextView supplierName = ViewBindings.findChildViewById(rootView, id);
      if (supplierName == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.volume;
      TextView volume = ViewBindings.findChildViewById(rootView, id);
      if (volume == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all 19 lookups have succeeded, so a root of
      // another type shows up as a ClassCastException and never as a missing-view error.
      return new StorageListBinding((LinearLayout) rootView, acidity, alcoholStrength, appellation,
          country, image, imageBack, itemCount, location, maxAgeDate, name, note, price, producer,
          rating, smallFavourite, sugar, supplierName, type, volume);
    }
    // This line is reached only through a break, so id holds the first missing view's id.
    // getResourceName returns the package:type/entry form, for example
    // "de.obvolio.android:id/acidity".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing, rather than returning null, means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
