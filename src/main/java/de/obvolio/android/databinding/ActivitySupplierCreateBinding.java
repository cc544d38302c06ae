/*
 * Binds the activity_supplier_create form: one spinner and nine text fields inside a ScrollView
 * root. inflate builds the tree from its layout, may add it to a parent, and passes it to bind.
 * bind finds each field by id in a fixed order and builds the instance only when all of them are
 * present. The root itself also serves as cellarView, and a missing field stops binding with a
 * NullPointerException that names it.
 */
package de.obvolio.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.obvolio.android.R;

public final class ActivitySupplierCreateBinding implements ViewBinding {
  /**
   * Root of the tree, also exposed publicly as cellarView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner cellarType;

  /**
   * Holds the root ScrollView itself, not a nested one; bind casts the root into it.
   */
  @NonNull
  public final ScrollView cellarView;

  @NonNull
  public final EditText supplierCity;

  @NonNull
  public final EditText supplierComment;

  @NonNull
  public final EditText supplierCountry;

  @NonNull
  public final EditText supplierEmail;

  @NonNull
  public final EditText supplierName;

  @NonNull
  public final EditText supplierPhone;

  @NonNull
  public final EditText supplierStreet;

  @NonNull
  public final EditText supplierWebsite;

  @NonNull
  public final EditText supplierZip;

  /**
   * Private: only bind constructs it, after every lookup has returned a view.
   */
  private ActivitySupplierCreateBinding(@NonNull ScrollView rootView, @NonNull Spinner cellarType,
      @NonNull ScrollView cellarView, @NonNull EditText supplierCity,
      @NonNull EditText supplierComment, @NonNull EditText supplierCountry,
      @NonNull EditText supplierEmail, @NonNull EditText supplierName,
      @NonNull EditText supplierPhone, @NonNull EditText supplierStreet,
      @NonNull EditText supplierWebsite, @NonNull EditText supplierZip) {
    this.rootView = rootView;
    this.cellarType = cellarType;
    this.cellarView = cellarView;
    this.supplierCity = supplierCity;
    this.supplierComment = supplierComment;
    this.supplierCountry = supplierCountry;
    this.supplierEmail = supplierEmail;
    this.supplierName = supplierName;
    this.supplierPhone = supplierPhone;
    this.supplierStreet = supplierStreet;
    this.supplierWebsite = supplierWebsite;
    this.supplierZip = supplierZip;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing; the caller places getRoot() where it belongs.
   */
  @NonNull
  public static ActivitySupplierCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupplierCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attach false makes inflate return the form's root so bind receives it, while a given
    // parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_supplier_create, parent, false);
    // parent must be non-null here, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupplierCreateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    // Lookups run in field order, and id always names the view being sought, so the first gap is
    // the one reported. For example, without supplier_email, the city, comment and country fields
    // are found and supplier_email is named.
    missingId: {
      id = R.id.cellar_type;
      Spinner cellarType = ViewBindings.findChildViewById(rootView, id);
      if (cellarType == null) {
        break missingId;
      }

      // The root is cast rather than searched, so this step cannot fail the way the lookups can; a
      // root that is not a ScrollView throws ClassCastException.
      ScrollView cellarView = (ScrollView) rootView;

      id = R.id.supplier_city;
      EditText supplierCity = ViewBindings.findChildViewById(rootView, id);
      if (supplierCity == null) {
        break missingId;
      }

      id = R.id.supplier_comment;
      EditText supplierComment = ViewBindings.findChildViewById(rootView, id);
      if (supplierComment == null) {
        break missingId;
      }

      id = R.id.supplier_country;
      EditText supplierCountry = ViewBindings.findChildViewById(rootView, id);
      if (supplierCountry == null) {
        break missingId;
      }

      id = R.id.supplier_email;
      EditText supplierEmail = ViewBindings.findChildViewById(rootView, id);
      if (supplierEmail == null) {
        break missingId;
      }

      id = R.id.supplier_name;
      EditText supplierName = ViewBindings.findChildViewById(rootView, id);
      if (supplierName == null) {
        break missingId;
      }

      id = R.id.supplier_phone;
      EditText supplierPhone = ViewBindings.findChildViewById(rootView, id);
      if (supplierPhone == null) {
        break missingId;
      }

      id = R.id.supplier_street;
      EditText supplierStreet = ViewBindings.findChildViewById(rootView, id);
      if (supplierStreet == null) {
        break missingId;
      }

      id = R.id.supplier_website;
      EditText supplierWebsite = ViewBindings.findChildViewById(rootView, id);
      if (supplierWebsite == null) {
        break missingId;
      }

      id = R.id.supplier_zip;
      EditText supplierZip = ViewBindings.findChildViewById(rootView, id);
      if (supplierZip == null) {
        break missingId;
      }

      // Every lookup has succeeded here, so the constructor receives only non-null views.
      return new ActivitySupplierCreateBinding((ScrollView) rootView, cellarType, cellarView,
          supplierCity, supplierComment, supplierCountry, supplierEmail, supplierName, supplierPhone,
          supplierStreet, supplierWebsite, supplierZip);
    }
    // Converts the id to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
