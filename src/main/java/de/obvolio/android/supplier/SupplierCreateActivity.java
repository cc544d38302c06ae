/*
 * Collects supplier details from a form and stores them as a new owner plus a commercial cellar
 * named after that owner. onCreate binds the nine text fields and registers a back handler. The
 * save menu item calls onSave. onSave checks the name, builds an owner template from the fields,
 * and asks StorageService to create the owner. It then creates the cellar for the owner that was
 * returned. The public field getters let a subclass prefill and read the same form.
 */
package de.obvolio.android.supplier;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.R;
import de.obvolio.android.model.Cellar;
import de.obvolio.android.model.Owner;
import de.obvolio.android.storage.StorageService;

import timber.log.Timber;

public class SupplierCreateActivity extends BasicActivity {
    public static final String TAG = "SupplierCreateActivity";

    /**
     * Built at construction with this activity as its context and used for both the owner and the
     * cellar writes.
     */
    private final StorageService sts = new StorageService(this);

    private EditText editTextName;
    private EditText editTextEmail;
    private EditText editTextWebsite;
    private EditText editTextPhone;
    private EditText editTextComment;

    private EditText editTextStreet;
    private EditText editTextCity;
    private EditText editTextZip;
    private EditText editTextCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_supplier_create);

        editTextName = findViewById(R.id.supplier_name);
        editTextEmail = findViewById(R.id.supplier_email);
        editTextWebsite = findViewById(R.id.supplier_website);
        editTextPhone = findViewById(R.id.supplier_phone);
        editTextComment = findViewById(R.id.supplier_comment);

        editTextStreet = findViewById(R.id.supplier_street);
        editTextCity = findViewById(R.id.supplier_city);
        editTextZip = findViewById(R.id.supplier_zip);
        editTextCountry = findViewById(R.id.supplier_country);

        // Registered with this activity as lifecycle owner. When isUseOldschoolSaveCancel is true
        // a cancel dialog is shown instead of leaving; otherwise back simply finishes and drops
        // any unsaved input.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isUseOldschoolSaveCancel()) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Only a successful save closes the screen. On failure false is returned and the form
            // stays open with the entered text so the user can correct it.
            if (onSave()) {
                finish();
            } else {
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onSave() {
        // Only an exactly empty name is rejected, so a name made of spaces passes this check.
        if ("".equals(editTextName.getText().toString())) {
            showToast(R.string.msg_supplier_name_required);
            return false;
        }

        Owner template = getOwnerTemplateFromInputFields();

        // A null result means the owner could not be created; returning here means no cellar is
        // ever written without its owner.
        Owner newOwner = sts.createOwner(template);
        if (newOwner == null) {
            Timber.e("Failed to create owner %s", template);
            showToast(R.string.msg_supplier_created_failed, template.getName());
            return false;
        } else {
            Timber.i("Created owner %s", newOwner);
        }

        // create a supplier cellar for this owner
        Cellar storedCellar = sts.createCellar(getCellarTemplateFromOwner(newOwner));
        Timber.i("Created supplier cellar %s", storedCellar);

        // The name shown comes from the template, which is the text entered in the name field.
        showToast(R.string.msg_supplier_created, template.getName());
        return true;
    }

    /**
     * Each cellar made here is typed COMMERCIAL and takes the owner's name as its own.
     */
    private Cellar getCellarTemplateFromOwner(Owner owner) {
        Cellar template = new Cellar();
        template.setOwner(owner);
        // use owner name as cellar name as well
        template.setName(owner.getName());
        template.setType(Cellar.CellarType.COMMERCIAL);
        return template;
    }

    private Owner getOwnerTemplateFromInputFields() {
        Owner template = new Owner();
        // Each field is copied exactly as typed, without trimming, so an untouched optional field
        // becomes an empty string.
        template.setName(editTextName.getText().toString());
        template.setEmail(editTextEmail.getText().toString());
        template.setWebsite(editTextWebsite.getText().toString());
        template.setPhone(editTextPhone.getText().toString());
        template.setComment(editTextComment.getText().toString());
        template.setStreet(editTextStreet.getText().toString());
        template.setCity(editTextCity.getText().toString());
        template.setZip(editTextZip.getText().toString());
        template.setCountry(editTextCountry.getText().toString());
        return template;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu holding the save item that onOptionsItemSelected reacts to.
        inflater.inflate(R.menu.mn_save, menu);
        return true;
    }

    /**
     * These getters expose the bound fields so SupplierEditActivity can fill them from an existing
     * owner and read them back on save.
     */
    public EditText getEditTextName() {
        return editTextName;
    }

    public EditText getEditTextEmail() {
        return editTextEmail;
    }

    public EditText getEditTextWebsite() {
        return editTextWebsite;
    }

    public EditText getEditTextPhone() {
        return editTextPhone;
    }

    public EditText getEditTextComment() {
        return editTextComment;
    }

    public EditText getEditTextStreet() {
        return editTextStreet;
    }

    public EditText getEditTextCity() {
        return editTextCity;
    }

    public EditText getEditTextZip() {
        return editTextZip;
    }

    public EditText getEditTextCountry() {
        return editTextCountry;
    }
}
