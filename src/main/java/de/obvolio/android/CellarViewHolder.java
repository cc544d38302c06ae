/*
 * Holds the four text views of one cellar list row.
 */
package de.obvolio.android;

import android.widget.TextView;

class CellarViewHolder {
    TextView name;
    TextView contact;
    TextView created;
    TextView count;
}
