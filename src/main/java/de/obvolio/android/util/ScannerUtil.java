/*
 * Starts a QR code scan through the separately installed QR Droid app. If that package is not
 * installed, it instead asks the user whether to open the app's store page. initiateScan checks
 * the installed-package list with existsAppPackage, then either shows the install dialog or
 * launches the scan intent for a result. The dialog's title, message and button labels start with
 * the DEFAULT_ constants.
 */
package de.obvolio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

import timber.log.Timber;

public class ScannerUtil {
  public static final String QRDROID_PACKAGE = "la.droid.qr";
  public static final String ZXING_PACKAGE = "com.google.zxing.client.android";
  /**
   * The activity's onActivityResult receives the scan result under this request code.
   */
  public static final int QRDROID_REQUEST_CODE = 4711;

  private Activity activity;

  public static final String DEFAULT_TITLE = "Install Barcode Scanner?";
  public static final String DEFAULT_MESSAGE = "This application requires QR Droid Barcode Scanner. Would you like to install it?";
  public static final String DEFAULT_YES = "Yes";
  public static final String DEFAULT_NO = "No";

  private CharSequence title;
  private CharSequence message;
  private CharSequence buttonYes;
  private CharSequence buttonNo;

  public ScannerUtil(Activity activity) {
    this.activity = activity;
    title = DEFAULT_TITLE;
    message = DEFAULT_MESSAGE;
    buttonYes = DEFAULT_YES;
    buttonNo = DEFAULT_NO;
  }

  /**
   * Scans every installed application and compares package names, returning false when the package
   * manager returns no list. searchedPackage must be non-null.
   */
  public final boolean existsAppPackage(String searchedPackage) {
    PackageManager pm = activity.getPackageManager();
    List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);
    if (installedApps != null) {
      for (ApplicationInfo installedApp : installedApps) {
        if (searchedPackage.equals(installedApp.packageName)) {
          return true;
        }
      }
    }
    return false;
  }

  private void showPlaystoreDialog() {
    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
    downloadDialog.setTitle(title);
    downloadDialog.setMessage(message);
    downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int i) {
        // The market URI opens the store details page for QR Droid. If no activity can handle it,
        // the failure is only logged and the dialog closes.
        Uri uri = Uri.parse("market://details?id=" + QRDROID_PACKAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
          activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
          // Hmm, market is not installed
          Timber.e("Android Market is not installed; cannot install Barcode Scanner");
        }
      }
    });
    // The negative button does nothing beyond closing the dialog.
    downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });
    downloadDialog.show();

  }

  public void initiateScan() throws ActivityNotFoundException {
    if (!existsAppPackage(QRDROID_PACKAGE)) {
      showPlaystoreDialog();
    } else {
      try {
        Intent intentScan = new Intent("la.droid.qr.scan");
        intentScan.putExtra("la.droid.qr.complete", false);
        activity.startActivityForResult(intentScan, QRDROID_REQUEST_CODE);
      } catch (ActivityNotFoundException anf) {
        Timber.e("Failed to start scan on QR Droid: %s", anf.getMessage());
        throw anf;
      }
    }
  }
}
