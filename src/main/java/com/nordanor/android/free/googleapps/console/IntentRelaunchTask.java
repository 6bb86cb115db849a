/*
 * Refreshable that re-runs the activity's intent handling with a bundle captured when the task is
 * built. The intent is read at refresh time, so any later change to the activity's intent is used.
 */
package com.nordanor.android.free.googleapps.console;

import android.os.Bundle;

import com.nordanor.android.free.googleapps.console.util.Refreshable;

class IntentRelaunchTask implements Refreshable {

	final MainConsoleActivity activity;
	final Bundle bundle;
	
	IntentRelaunchTask(MainConsoleActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void refresh() {
		activity.handleIntent(activity.getIntent(), bundle);
	}

}
