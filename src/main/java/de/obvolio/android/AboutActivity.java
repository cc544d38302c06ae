/*
 * Shows an about screen: it fills in the app version and the time of the last sync, and makes five
 * text views clickable. Every click goes through the one onClick handler, which dispatches by view
 * id to a helper. The helpers start a mail chooser, a browser chooser for a URL held in string
 * resources, or the send-log activity. The version view is hidden when reading the package info
 * throws, and the last-sync view is hidden when there is no sync time or reading it throws.
 */
package de.obvolio.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import de.obvolio.android.util.SyncUtil;

public class AboutActivity extends BasicActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PackageInfo pi = null; 
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.about);
		
		((TextView)findViewById(R.id.feedback)).setOnClickListener(this);
		((TextView)findViewById(R.id.usergroup)).setOnClickListener(this);
		((TextView)findViewById(R.id.help)).setOnClickListener(this);
		((TextView)findViewById(R.id.website)).setOnClickListener(this);
		((TextView)findViewById(R.id.support_info)).setOnClickListener(this);
		
		TextView version = (TextView)findViewById(R.id.version);
		try {
			// Flags of 0 ask only for the basic package info, which already holds versionName.
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionname = pi.versionName;
			// An empty version name leaves the view as the layout defines it; the view is made
			// visible only once text is set.
			if (!TextUtils.isEmpty(versionname)) {
				version.setText("Version " + versionname);
				version.setVisibility(View.VISIBLE);
			}
		} catch(PackageManager.NameNotFoundException e) {
			version.setVisibility(View.GONE);		
		}
		
		TextView lastSyncTextView = (TextView)findViewById(R.id.last_sync);
		try {
			// A value of zero or less counts as never synced and hides the line; any exception
			// while reading or formatting hides it too.
			long lastSync = SyncUtil.getLastSync();
			if (lastSync > 0) {
				// Uses the same date pattern resource as the archive list rows.
				String lastSyncString = (String) DateFormat.format(
							getString(R.string.msg_cellar_import_date),
							lastSync);
				if (!TextUtils.isEmpty(lastSyncString)) {
					lastSyncTextView.setText(getString(R.string.about_last_sync, lastSyncString));
					lastSyncTextView.setVisibility(View.VISIBLE);
				}
			} else {
				lastSyncTextView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			lastSyncTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Adds no items, so this screen puts nothing into the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onClick(View v) {
        // Only the five views registered in onCreate reach this handler, and any other id does
        // nothing.
        switch (v.getId()) {
        case R.id.feedback:
        	onClickFeedback(v);
        	break;
        case R.id.usergroup:
        	onClickUsergroup(v);
        	break;
        case R.id.help:
        	onClickHelp(v);
        	break;
        case R.id.website:
        	onClickWebsite(v);
        	break;
        case R.id.support_info:
        	onClickSupportInfo(v);
        	break;
        }		
	}
	
	private void onClickFeedback(View v) {
		Resources r = getResources();
		
		// The address goes into EXTRA_EMAIL as a one-element array because that extra takes a
		// string array; the user then picks the sending app from the chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ r.getString(R.string.feedback_email)});
		intent.putExtra(Intent.EXTRA_SUBJECT, r.getString(R.string.feedback_subject));
		intent.putExtra(Intent.EXTRA_TEXT,    r.getString(R.string.feedback_text));
		startActivity(Intent.createChooser(intent, r.getString(R.string.feedback_chooser)));		
	}

	private void onClickUsergroup(View v) {
		startActivityForUrl(R.string.about_usergroup, R.string.about_usergroup_url);
	}

	private void onClickHelp(View v) {
		startActivityForUrl(R.string.about_help, R.string.about_help_url);
	}

	private void onClickWebsite(View v) {
		startActivityForUrl(R.string.about_website, R.string.about_website_url);
	}
	
	private void onClickSupportInfo(View v) {
		// Opens the send-log screen directly by class, with no chooser.
		Intent send_log = new Intent(getApplicationContext(), SendLogActivity.class);
		startActivity(send_log);
	}

	/**
	 * titleId names the chooser title and id names the string resource holding the URL; both are
	 * looked up at call time.
	 */
	private void startActivityForUrl(int titleId, int id) {
		Resources r = getResources();
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(id)));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		startActivity(Intent.createChooser(intent, r.getString(titleId)));
	}
}
