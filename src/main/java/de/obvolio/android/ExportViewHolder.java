/*
 * Holds the five text views that display one export's details.
 */
package de.obvolio.android;

import android.widget.TextView;

class ExportViewHolder {
    TextView cellarInfo, created, count, filesize, path;
}
