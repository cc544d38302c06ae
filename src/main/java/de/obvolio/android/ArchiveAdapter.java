/*
 * Binds a list of ArchiveInfo entries to row views built from one layout resource. A row is
 * inflated only when no recycled view is passed in, and its child views are found once and kept in
 * a holder stored as the view's tag, so later binds reuse them. Each bind formats the creation
 * time with the date pattern read at construction, formats the count and size through string
 * resources, and shows the archive's file name.
 */
package de.obvolio.android;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.List;

public class ArchiveAdapter extends ArrayAdapter<ArchiveInfo> {
	private int resourceId;
	private String dateFormat;
	private LayoutInflater layoutInflater;

	public ArchiveAdapter(Context context, int resource, List<ArchiveInfo> objects) {
		super(context, resource, objects);
		resourceId = resource;
		// Read once here, so every row reuses the same pattern string.
		dateFormat = context.getString(R.string.msg_cellar_import_date);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = getLayoutInflater().inflate(resourceId, null);
			ExportViewHolder holder = new ExportViewHolder();
						
			holder.created = (TextView)convertView.findViewById(R.id.created);
			holder.cellarInfo = (TextView)convertView.findViewById(R.id.cellar_info);
			holder.path = (TextView)convertView.findViewById(R.id.path);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			holder.filesize = (TextView)convertView.findViewById(R.id.filesize);
			convertView.setTag(holder);
		}

		ArchiveInfo info = getItem(position);
		// A null item leaves the row showing whatever text it held before.
		if (info != null) {
			ExportViewHolder holder = (ExportViewHolder)convertView.getTag();
			holder.created.setText(getDateAsString(info.getCreated()));
			String cellarname = info.getCellar().getName();
			// When the cellar's name is null or empty, this falls back to the name ArchiveInfo
			// derived from its path.
			if (TextUtils.isEmpty(cellarname)) {
				holder.cellarInfo.setText(info.getName());
			} else {
				holder.cellarInfo.setText(cellarname);
			}
			// Only the last path segment is shown: /x/y/cellar-123.xml shows as cellar-123.xml.
			holder.path.setText(new File(info.getPath()).getName());
			holder.count.setText(getCountAsString(info.getCount()));
			holder.filesize.setText(getFilesizeAsString(info.getFileSize()));
		}
		
		return convertView;
	}

	private String getDateAsString(Date date) {
		return DateFormat.format(dateFormat, date.getTime()).toString();
	}

	private String getCountAsString(int count) {
		return getContext().getString(R.string.msg_cellar_import_count, count);
	}

	/**
	 * Integer division gives whole kilobytes rounded down, so 2047 bytes shows as 1 and anything
	 * under 1024 shows as 0.
	 */
	private String getFilesizeAsString(long size) {
		return getContext().getString(R.string.msg_cellar_import_filesize,
							      (size / 1024));
	}

	/**
	 * Fetched on the first inflate and cached for later rows.
	 */
	private LayoutInflater getLayoutInflater() {
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		}
		return layoutInflater;
	}
}
