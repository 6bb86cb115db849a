/*
 * Click listener that calls start() on its WelcomeActivity.
 */
package com.nordanor.android.free.googleapps.console;

import android.view.View;

class WelcomeStartListener implements View.OnClickListener {

	final WelcomeActivity activity;
	
	WelcomeStartListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
	  activity.start();
	}

}
