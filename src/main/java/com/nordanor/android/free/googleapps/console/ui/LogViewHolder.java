/*
 * Holds the views of one log row, or only the throbber of the progress row, so binding needs no
 * repeated findViewById lookups.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.view.View;
import android.widget.TextView;

class LogViewHolder {
    public TextView secondLine;
    public TextView thirdLine;
    public TextView eventName;
    public TextView eventDate;
    public View progress;
}
