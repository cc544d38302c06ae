/*
 * Plain holder for the text, rating and image views of one item row, with package-private fields
 * and no methods; code that fills a row assigns and reads them directly.
 */
package de.obvolio.android;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class ViewHolder {
    TextView name;
    TextView producer;
    TextView type;
    TextView sugar;
    TextView appellation;
    TextView itemCount;
    TextView alcoholStrength;
    TextView volume;
    TextView price;
    TextView maturity;
    TextView note;
    RatingBar rating;
    ImageView image;
    ImageView imageBack;
    ImageView favourite;
    TextView country;
    TextView supplier;
    TextView acidity;
    TextView location;
}
