/*
 * View holder for group rows: a normal row fills groupName and secondLine, and a progress row
 * fills only throbber.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.view.View;
import android.widget.TextView;

class GroupViewHolder {

	  public View throbber;
	  public TextView groupName;
	  public TextView secondLine;
}
