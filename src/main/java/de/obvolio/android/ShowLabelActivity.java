/*
 * Shows the front or back label image of a storage read from the launching intent, scaled to the
 * display width in a touch image view. The "imagelabel" extra picks the side. A swipe in any
 * direction flips the side by writing it into the intent and restarting the activity, and the next
 * onCreate reads the extra again. A long press shows a toast with the current label's name, size
 * in KiB, pixel dimensions and modification time.
 */
package de.obvolio.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.ui.TouchImageView;
import de.obvolio.android.util.BitmapScaler;
import de.obvolio.android.util.CellarUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;

import timber.log.Timber;

public class ShowLabelActivity extends BasicActivity {
	
	private CellarStorage selectedStorage;
	private String imageLabelType;

	public static final float MIN_SCALE_FACTOR = 1.0f;
	public static final float MAX_SCALE_FACTOR = 10.0f;

	private TouchImageView imageLabel;

	private static final float SWIPE_THRESHOLD = 100;
    private static final float SWIPE_VELOCITY_THRESHOLD = 100;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.label_show);

		selectedStorage = CellarUtil.getStorageFromIntent(getApplicationContext(), getIntent());

		//Can't find selected storage? -> stop activity
		if(null == selectedStorage){
			finish();
			return;
		}

		// Expected to be "imagelabel.front" or "imagelabel.back"; any other value or none falls
		// back to the front label in fillWithData.
		imageLabelType = getIntent().getStringExtra("imagelabel");
		
		prepareView();
		fillWithData(selectedStorage);
	}

	
	private void prepareView() {
		setTitle(selectedStorage.getName());
		imageLabel = (TouchImageView)findViewById(R.id.storage_image);
		imageLabel.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			@Override
			public void onMove() {

			}

			@Override
			public void onSwipeLeft() {
				ShowLabelActivity.this.onSwipeLeft();
			}

			@Override
			public void onSwipeRight() {
				ShowLabelActivity.this.onSwipeRight();
			}

			@Override
			public void onSwipeTop() {
				ShowLabelActivity.this.onSwipeTop();
			}

			@Override
			public void onSwipeBottom() {
				ShowLabelActivity.this.onSwipeBottom();
			}
		});
		// Info is shown only when the current side has a label, and the long click is consumed
		// either way.
		imageLabel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if ("imagelabel.front".equals(imageLabelType) && selectedStorage.hasLabel())
					showImageLabelInfo(selectedStorage.getLabel());
				else if ("imagelabel.back".equals(imageLabelType) && selectedStorage.hasLabelBack())
					showImageLabelInfo(selectedStorage.getLabelBack());

				return true;
			}
		});
	}

    private void onSwipeTop() {
		switchLabel();
    }

    private void onSwipeBottom() {
		switchLabel();
    }

    private void onSwipeLeft() {
		switchLabel();
    }

    private void onSwipeRight() {
		switchLabel();
    }

	/**
	 * The side is swapped by restarting: the updated extra goes onto the same intent object, this
	 * instance finishes, and that intent starts a fresh instance with CLEAR_TOP and NO_ANIMATION.
	 * When neither condition matches, the same label is simply reloaded.
	 */
	private void switchLabel() {
		if ("imagelabel.front".equals(imageLabelType) && selectedStorage.hasLabelBack())
			imageLabelType = "imagelabel.back";
		else if ("imagelabel.back".equals(imageLabelType) && selectedStorage.hasLabelBack())
			imageLabelType = "imagelabel.front";

		Intent intent = getIntent();

		getIntent().removeExtra("imagelabel");
		getIntent().putExtra("imagelabel", imageLabelType);


		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}


	private void fillWithData(CellarStorage list) {
		// The front label is the default and is replaced by the back label only when the extra
		// asks for it.
		String bitmapPath = list.getLabel();
		Bundle extras = getIntent().getExtras();
		if(null != extras){
			String imagelabel = extras.getString("imagelabel");
			if("imagelabel.front".equals(imagelabel)){
				bitmapPath = list.getLabel();
			}
			else if("imagelabel.back".equals(imagelabel)){
				bitmapPath = list.getLabelBack();
			}
		}
		
		//Show label
		if(bitmapPath != null){
			// The scaling target is the screen width in pixels. A missing path or a load error
			// hides the view with GONE.
			int displayWidth = getResources().getDisplayMetrics().widthPixels;
			Bitmap bitmap = null;
			try {
				Uri labelUri = CellarUtil.getUriFromLabel(this, bitmapPath);
				BitmapScaler scaler = new BitmapScaler(this, labelUri, displayWidth);
				bitmap = scaler.getScaled();
				
				setImageLabel(bitmap, View.VISIBLE);
			} catch (IOException e) {
				Timber.e(e);
				clearImageLabel();
			}
		}
		else {
			clearImageLabel();
		}
	}


	private void clearImageLabel() {
		setImageLabel(null, View.GONE);
	}
	
	private void setImageLabel(Bitmap bitmap, int visibility) {
		imageLabel.setImageBitmap(bitmap);		
		imageLabel.setVisibility(visibility);
	}

	/**
	 * Displays a toast with infos about an image label.
	 */
	private void showImageLabelInfo(String label) {
		Uri imageUri = CellarUtil.getUriFromLabel(this, label);

		// Without a URI or path there is nothing to describe, so no toast appears.
		if(imageUri == null || imageUri.getPath() == null) return;

		File f = new File(imageUri.getPath());

		// Uses the file at the URI path when it exists; otherwise the path is rebuilt with
		// getLabelPath.
		if(f.exists()){
			//more infos
			BitmapFactory.Options options = BitmapScaler.GetBitmapOptions(f);
			String dateString = DateFormat.getInstance().format(f.lastModified());
			// Size is shown in whole KiB by integer division, so 153,600 bytes gives 150.
			showToast(R.string.msg_storage_info, label,  f.length() / 1024, options.outWidth, options.outHeight, dateString);
		}
		else{
			String newPath = getLabelPath(label);
			f = new File(newPath);
			BitmapFactory.Options options = BitmapScaler.GetBitmapOptions(f);
			String dateString = DateFormat.getInstance().format(f.lastModified());
			showToast(R.string.msg_storage_info, label,  f.length() / 1024, options.outWidth, options.outHeight, dateString);
		}

	}
	
	/**
	 * Absolute paths are returned unchanged; others are resolved against the files directory, so
	 * "labels/a.jpg" becomes "<files dir>/labels/a.jpg".
	 */
	private String getLabelPath(String bitmapPath) {
		if(bitmapPath.startsWith("/"))
			return bitmapPath;
		else {
			return getFilesDir() + "/" + bitmapPath;
		}
	}

}
