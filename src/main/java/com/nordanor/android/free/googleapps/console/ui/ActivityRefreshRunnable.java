/*
 * Runnable that refreshes the activity when it is a ConsoleHost and does nothing otherwise;
 * requestSync posts it to the UI thread.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.app.Activity;

import com.nordanor.android.free.googleapps.console.ConsoleHost;

final class ActivityRefreshRunnable implements Runnable {

	final Activity activity;
	
	ActivityRefreshRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity instanceof ConsoleHost) {
			((ConsoleHost) activity).refresh();
		}
	}

}
