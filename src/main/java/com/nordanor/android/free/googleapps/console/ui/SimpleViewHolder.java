package com.nordanor.android.free.googleapps.console.ui;

import android.view.View;
import android.widget.TextView;

/**
 * View references of a plain row: a name/value pair, a text, or the progress row's throbber.
 */
public class SimpleViewHolder {
	/**
	 * Public fields, set by whoever inflates the row.
	 */
	public TextView propertyName;
	public TextView propertyValue;
	public TextView text;
	public View throbber;
}
