/*
 * Holds typed references to each view with an id in the activity_product layout, so callers read
 * fields instead of searching the tree. The inflate overloads build the tree from that layout, may
 * add it to a parent, and then pass it to bind, which is the only path that creates an instance.
 * bind looks up each of the 24 child views by resource id and reuses the root as storageView. It
 * fails with a NullPointerException naming the first id it cannot find. All fields are final and
 * set once in the constructor, so a binding always points at the tree it was bound to.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class ActivityProductBinding implements ViewBinding {
  /**
   * Root of the inflated tree; getRoot returns it, and bind also casts this same object into
   * storageView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView ivBackLabel;

  @NonNull
  public final ImageView ivFrontLabel;

  @NonNull
  public final TextView lblAcidity;

  @NonNull
  public final TextView lblAlcoholStrength;

  @NonNull
  public final TextView lblAppellation;

  @NonNull
  public final TextView lblBrand;

  @NonNull
  public final TextView lblCountry;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblRegion;

  @NonNull
  public final TextView lblSugar;

  @NonNull
  public final TextView lblType;

  @NonNull
  public final TextView lblVarietal;

  @NonNull
  public final TextView lblVolume;

  @NonNull
  public final AutoCompleteTextView storageRegion;

  /**
   * This is not a separate child: bind fills it with the root view itself, so it and getRoot()
   * refer to one NestedScrollView.
   */
  @NonNull
  public final NestedScrollView storageView;

  @NonNull
  public final EditText tvAcidity;

  @NonNull
  public final EditText tvAlcoholStrength;

  @NonNull
  public final AutoCompleteTextView tvAppellation;

  @NonNull
  public final AutoCompleteTextView tvBrand;

  @NonNull
  public final AutoCompleteTextView tvCountry;

  @NonNull
  public final EditText tvName;

  @NonNull
  public final EditText tvSugar;

  @NonNull
  public final AutoCompleteTextView tvType;

  @NonNull
  public final AutoCompleteTextView tvVarietal;

  @NonNull
  public final EditText tvVolume;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found; the constructor just stores one reference per field.
   */
  private ActivityProductBinding(@NonNull NestedScrollView rootView, @NonNull ImageView ivBackLabel,
      @NonNull ImageView ivFrontLabel, @NonNull TextView lblAcidity,
      @NonNull TextView lblAlcoholStrength, @NonNull TextView lblAppellation,
      @NonNull TextView lblBrand, @NonNull TextView lblCountry, @NonNull TextView lblName,
      @NonNull TextView lblRegion, @NonNull TextView lblSugar, @NonNull TextView lblType,
      @NonNull TextView lblVarietal, @NonNull TextView lblVolume,
      @NonNull AutoCompleteTextView storageRegion, @NonNull NestedScrollView storageView,
      @NonNull EditText tvAcidity, @NonNull EditText tvAlcoholStrength,
      @NonNull AutoCompleteTextView tvAppellation, @NonNull AutoCompleteTextView tvBrand,
      @NonNull AutoCompleteTextView tvCountry, @NonNull EditText tvName, @NonNull EditText tvSugar,
      @NonNull AutoCompleteTextView tvType, @NonNull AutoCompleteTextView tvVarietal,
      @NonNull EditText tvVolume) {
    this.rootView = rootView;
    this.ivBackLabel = ivBackLabel;
    this.ivFrontLabel = ivFrontLabel;
    this.lblAcidity = lblAcidity;
    this.lblAlcoholStrength = lblAlcoholStrength;
    this.lblAppellation = lblAppellation;
    this.lblBrand = lblBrand;
    this.lblCountry = lblCountry;
    this.lblName = lblName;
    this.lblRegion = lblRegion;
    this.lblSugar = lblSugar;
    this.lblType = lblType;
    this.lblVarietal = lblVarietal;
    this.lblVolume = lblVolume;
    this.storageRegion = storageRegion;
    this.storageView = storageView;
    this.tvAcidity = tvAcidity;
    this.tvAlcoholStrength = tvAlcoholStrength;
    this.tvAppellation = tvAppellation;
    this.tvBrand = tvBrand;
    this.tvCountry = tvCountry;
    this.tvName = tvName;
    this.tvSugar = tvSugar;
    this.tvType = tvType;
    this.tvVarietal = tvVarietal;
    this.tvVolume = tvVolume;
  }

  /**
   * Returns the root as its concrete NestedScrollView type, which narrows the View return type
   * declared by the ViewBinding interface.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the layout's root gets no layout parameters from a parent,
   * and nothing is attached.
   */
  @NonNull
  public static ActivityProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attach false lets the inflater build layout parameters that
    // fit the parent, yet still return the layout's own root rather than the parent; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_product, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Delegates to bind, so a layout missing any required id fails here, after the root may
    // already have been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a NestedScrollView and that holds a view of each required id
   * and type; a root of another type ends in a ClassCastException from the casts below.
   */
  @NonNull
  public static ActivityProductBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it. Because
    // id is assigned before each lookup, on a jump it still holds the id that was not found. For
    // example, if tv_sugar is absent, every lookup up to tv_name succeeds, id is left at
    // R.id.tv_sugar, and that is the name reported.
    missingId: {
      id = R.id.iv_back_label;
      ImageView ivBackLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivBackLabel == null) {
        break missingId;
      }

      id = R.id.iv_front_label;
      ImageView ivFrontLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivFrontLabel == null) {
        break missingId;
      }

      id = R.id.lbl_acidity;
      TextView lblAcidity = ViewBindings.findChildViewById(rootView, id);
      if (lblAcidity == null) {
        break missingId;
      }

      id = R.id.lbl_alcohol_strength;
      TextView lblAlcoholStrength = ViewBindings.findChildViewById(rootView, id);
      if (lblAlcoholStrength == null) {
        break missingId;
      }

      id = R.id.lbl_appellation;
      TextView lblAppellation = ViewBindings.findChildViewById(rootView, id);
      if (lblAppellation == null) {
        break missingId;
      }

      id = R.id.lbl_brand;
      TextView lblBrand = ViewBindings.findChildViewById(rootView, id);
      if (lblBrand == null) {
        break missingId;
      }

      id = R.id.lbl_country;
      TextView lblCountry = ViewBindings.findChildViewById(rootView, id);
      if (lblCountry == null) {
        break missingId;
      }

      id = R.id.lbl_name;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lbl_region;
      TextView lblRegion = ViewBindings.findChildViewById(rootView, id);
      if (lblRegion == null) {
        break missingId;
      }

      id = R.id.lbl_sugar;
      TextView lblSugar = ViewBindings.findChildViewById(rootView, id);
      if (lblSugar == null) {
        break missingId;
      }

      id = R.id.lbl_type;
      TextView lblType = ViewBindings.findChildViewById(rootView, id);
      if (lblType == null) {
        break missingId;
      }

      id = R.id.lbl_varietal;
      TextView lblVarietal = ViewBindings.findChildViewById(rootView, id);
      if (lblVarietal == null) {
        break missingId;
      }

      id = R.id.lbl_volume;
      TextView lblVolume = ViewBindings.findChildViewById(rootView, id);
      if (lblVolume == null) {
        break missingId;
      }

      id = R.id.storage_region;
      AutoCompleteTextView storageRegion = ViewBindings.findChildViewById(rootView, id);
      if (storageRegion == null) {
        break missingId;
      }

      // storageView needs no lookup and cannot fail the way the lookups can: it is the root
      // itself, cast to its known type.
      NestedScrollView storageView = (NestedScrollView) rootView;

      id = R.id.tv_acidity;
      EditText tvAcidity = ViewBindings.findChildViewById(rootView, id);
      if (tvAcidity == null) {
        break missingId;
      }

      id = R.id.tv_alcohol_strength;
      EditText tvAlcoholStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvAlcoholStrength == null) {
        break missingId;
      }

      id = R.id.tv_appellation;
      AutoCompleteTextView tvAppellation = ViewBindings.findChildViewById(rootView, id);
      if (tvAppellation == null) {
        break missingId;
      }

      id = R.id.tv_brand;
      AutoCompleteTextView tvBrand = ViewBindings.findChildViewById(rootView, id);
      if (tvBrand == null) {
        break missingId;
      }

      id = R.id.tv_country;
      AutoCompleteTextView tvCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvCountry == null) {
        break missingId;
      }

      id = R.id.tv_name;
      EditText tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_sugar;
      EditText tvSugar = ViewBindings.findChildViewById(rootView, id);
      if (tvSugar == null) {
        break missingId;
      }

      id = R.id.tv_type;
      AutoCompleteTextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.tv_varietal;
      AutoCompleteTextView tvVarietal = ViewBindings.findChildViewById(rootView, id);
      if (tvVarietal == null) {
        break missingId;
      }

      id = R.id.tv_volume;
      EditText tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so each argument is non-null, as the
      // constructor's annotations require.
      return new ActivityProductBinding((NestedScrollView) rootView, ivBackLabel, ivFrontLabel,
          lblAcidity, lblAlcoholStrength, lblAppellation, lblBrand, lblCountry, lblName, lblRegion,
          lblSugar, lblType, lblVarietal, lblVolume, storageRegion, storageView, tvAcidity,
          tvAlcoholStrength, tvAppellation, tvBrand, tvCountry, tvName, tvSugar, tvType, tvVarietal,
          tvVolume);
    }
    // getResourceName turns the numeric id into its readable resource name, in the form
    // package:type/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than left as a null field, so a
    // binding never exists with an unfilled reference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
