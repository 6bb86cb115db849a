/*
 * Click listener that finishes the LogSearchPreferences it was built with.
 */
package com.nordanor.android.free.googleapps.console;

import android.view.View;

class LogSearchCloseListener implements View.OnClickListener {

	final LogSearchPreferences preferences;
	
	LogSearchCloseListener(LogSearchPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onClick(View v) {
		preferences.finish();
	}
}
