package com.nordanor.android.free.googleapps.console;

import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The welcome and help screen: Start marks it seen and returns to the console, Close just closes.
 */
public class WelcomeActivity extends SherlockActivity {

	static final String WELCOME_SEEN = "welcome_seen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		findViewById(R.id.welcomeStart).setOnClickListener(new WelcomeStartListener(this));
		findViewById(R.id.welcomeFinish).setOnClickListener(new WelcomeFinishListener(this));
	}

	void start() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(WELCOME_SEEN, true).commit();
		setResult(RESULT_OK);
		finish();
	}
}
