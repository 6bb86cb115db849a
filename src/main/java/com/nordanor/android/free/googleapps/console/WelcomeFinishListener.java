/*
 * Click listener that finishes its WelcomeActivity.
 */
package com.nordanor.android.free.googleapps.console;

import android.view.View;

class WelcomeFinishListener implements View.OnClickListener {

	final WelcomeActivity activity;
	
	WelcomeFinishListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	  activity.finish();
	}

}
