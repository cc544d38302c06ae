/*
 * Binds a list of CellarInfo items to rows of a given layout, filling in the name, the contact, a
 * formatted storage count and a formatted creation date. A new row is inflated only when
 * convertView is null. Its TextViews are cached in a CellarViewHolder stored as the view tag, so
 * recycled rows skip findViewById. The date pattern is read once at construction, and the inflater
 * is fetched on first use.
 */
package de.obvolio.android;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class CellarInfoAdapter extends ArrayAdapter<CellarInfo> {

	private int resourceId;
	private LayoutInflater layoutInflater;
	/**
	 * A pattern for android.text.format.DateFormat, read from R.string.msg_cellar_import_date.
	 */
	private String dateFormat;
	
	public CellarInfoAdapter(Context context, int resourceId, List<CellarInfo> cellars) {
		super(context, resourceId, cellars);
		this.resourceId = resourceId;
		dateFormat = context.getString(R.string.msg_cellar_import_date);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		convertView = getLayoutInflater().inflate(resourceId, null);
    		CellarViewHolder cellarViewHolder = new CellarViewHolder();
    		cellarViewHolder.name = (TextView) convertView.findViewById(R.id.name);
    		cellarViewHolder.contact = (TextView) convertView.findViewById(R.id.contact);
    		cellarViewHolder.count = (TextView) convertView.findViewById(R.id.count);
    		cellarViewHolder.created = (TextView) convertView.findViewById(R.id.created);
    		convertView.setTag(cellarViewHolder);
    	}
    	final CellarInfo cellarInfo = getItem(position);
    	// A null item leaves a recycled row showing the previous item's text.
    	if (cellarInfo != null) {
    		CellarViewHolder cellarViewHolder = (CellarViewHolder)convertView.getTag();
    		cellarViewHolder.name.setText(cellarInfo.getName());
    		cellarViewHolder.contact.setText(cellarInfo.getContact());
    		cellarViewHolder.count.setText(getCountAsString(cellarInfo.getCount()));
    		cellarViewHolder.created.setText(getDateAsString(cellarInfo.getCreated()));
    	}
    	return convertView;
    }
    
    private String getDateAsString(Date date) {
    	// The date must be non-null, since getTime is called on it directly.
    	return DateFormat.format(dateFormat, date.getTime()).toString();
    	
    	
    }
    
    private String getCountAsString(int count) {
    	// The count is inserted as the format argument of R.string.msg_cellar_import_count.
    	return getContext().getString(R.string.msg_cellar_import_count, count);
    }
    
    private LayoutInflater getLayoutInflater() {
    	// The inflater is fetched from the context once and reused for all later rows.
    	if (layoutInflater == null) {
    		layoutInflater =(LayoutInflater) getContext().getSystemService
    		      (Context.LAYOUT_INFLATER_SERVICE);
    	}
    	return layoutInflater;
    }
}
