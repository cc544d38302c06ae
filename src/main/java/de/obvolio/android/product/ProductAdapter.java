/*
 * Renders ProductInformation items as list rows using the row layout passed in. getView inflates a
 * row only when no recycled view is supplied, caches its child views in a ProductViewHolder kept
 * as the view's tag, and then updateView fills the children from the item. A text field is hidden
 * when it has no value: an empty string, or a number below 0.001. Both image views are hidden for
 * every item, and a null item hides every child.
 */
package de.obvolio.android.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvolio.android.R;
import de.obvolio.android.model.ProductInformation;
import de.obvolio.android.util.CellarUtil;

import java.util.List;

public class ProductAdapter extends ArrayAdapter<ProductInformation> {

	private LayoutInflater layoutInflater;
	private int textViewResourceId;

	/**
	 * Despite its name, textViewResourceId is used as a whole row layout that must contain the ids
	 * looked up in getView.
	 */
	public ProductAdapter(Context context, int textViewResourceId, List<ProductInformation> objects) {

		super(context, textViewResourceId, objects);

		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout params declared on the row's root in XML are
			// not applied.
			convertView = getLayoutInflater().inflate(textViewResourceId, null);

			ProductViewHolder viewHolder = new ProductViewHolder();
			viewHolder.image = convertView.findViewById(R.id.image);
			viewHolder.imageBack = convertView.findViewById(R.id.image_back);
			viewHolder.name = convertView.findViewById(R.id.name);
			viewHolder.country = convertView.findViewById(R.id.country);
			viewHolder.producer = convertView.findViewById(R.id.producer);
			viewHolder.type = convertView.findViewById(R.id.type);
			viewHolder.note = convertView.findViewById(R.id.note);
			viewHolder.alcoholStrength = convertView.findViewById(R.id.alcohol_strength);
			viewHolder.volume = convertView.findViewById(R.id.volume);
			viewHolder.price = convertView.findViewById(R.id.price);
			// Storing the holder lets updateView reach the children of a recycled row without
			// calling findViewById again.
			convertView.setTag(viewHolder);
		}

		// This runs for recycled rows too, so updateView must set or hide every field; otherwise
		// values from the row's previous item would remain visible.
		final ProductInformation productDefinition = getItem(position);
		updateView(convertView, productDefinition);

		return convertView;
	}

	private void updateView(View v, ProductInformation productDefinition) {
		ProductViewHolder viewHolder = (ProductViewHolder) v.getTag();

		if (productDefinition != null) {
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.imageBack.setVisibility(View.GONE);
			setText(viewHolder.name, productDefinition.getName());
			setText(viewHolder.country, CellarUtil.makeCountryYearText(productDefinition.getCountry(), productDefinition.getVintage()));
			setText(viewHolder.producer, CellarUtil.makeProducerRegionText(productDefinition.getProducer(), productDefinition.getRegion()));
			setText(viewHolder.type, productDefinition.getType());
			setText(viewHolder.note, productDefinition.getNote());
			setText(viewHolder.alcoholStrength, productDefinition.getAlcoholStrength());
			setText(viewHolder.volume, productDefinition.getVolume());
			setText(viewHolder.price, productDefinition.getPrice());
		} else {
			// A null item reaches clearView, which hides every child; a later item makes a field
			// visible again only through setText.
			clearView(viewHolder);
		}
	}

	private void clearView(ProductViewHolder viewHolder) {
		viewHolder.image.setVisibility(View.GONE);
		viewHolder.imageBack.setVisibility(View.GONE);
		viewHolder.name.setVisibility(View.GONE);
		viewHolder.country.setVisibility(View.GONE);
		viewHolder.producer.setVisibility(View.GONE);
		viewHolder.type.setVisibility(View.GONE);
		viewHolder.note.setVisibility(View.GONE);
		viewHolder.alcoholStrength.setVisibility(View.GONE);
		viewHolder.volume.setVisibility(View.GONE);
		viewHolder.price.setVisibility(View.GONE);
	}

	/**
	 * A missing TextView is tolerated, so a row layout lacking one of the ids still renders.
	 */
	private void setText(TextView tv, String text) {
		if (tv != null) {
			if (TextUtils.isEmpty(text)) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(text);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setText(TextView tv, double number) {
		if (tv != null) {
			// Zero and negative values count as absent. Example: 0.75 is shown as "0.75", while
			// 0.0 or -1.0 hides the field.
			if (number < 0.001) {
				tv.setVisibility(View.GONE);
			} else {
				// Double.toString ignores locale, so 12.5 is shown as "12.5" and 1 as "1.0".
				tv.setText(Double.toString(number));
				tv.setVisibility(View.VISIBLE);
			}
		}
	}

	private LayoutInflater getLayoutInflater() {

		if (layoutInflater == null) {
			// Looked up once on first use and then reused for every later row.
			layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		return layoutInflater;
	}

	/**
	 * Holds a row's child views; any of them may be null if the layout lacks that id, which only
	 * setText guards against.
	 */
	class ProductViewHolder {
		ImageView image;
		ImageView imageBack;
		TextView name;
		TextView country;
		TextView producer;
		TextView type;
		TextView note;
		TextView alcoholStrength;
		TextView volume;
		TextView price;
	}
}
