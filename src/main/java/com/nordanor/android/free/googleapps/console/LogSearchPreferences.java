package com.nordanor.android.free.googleapps.console;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.nordanor.android.free.googleapps.console.ui.LogListFragment;

/**
 * The log search filters (event name, actor, each with its "all" switch); closing the screen
 * searches the log with them.
 */
public class LogSearchPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_search);
		addPreferencesFromResource(R.xml.log_search);
		findViewById(R.id.logSearchClose).setOnClickListener(new LogSearchCloseListener(this));
	}

	@Override
	public void finish() {
		startActivity(new Intent(this, MainConsoleActivity.class).setAction(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, getString(R.string.log_search))
				.putExtra("fragment", LogListFragment.class.getName()));
		super.finish();
	}
}
