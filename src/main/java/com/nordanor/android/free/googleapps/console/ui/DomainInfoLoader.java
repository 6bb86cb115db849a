/*
 * Builds a cursor of the fragment's domain properties on a background thread. It asks the hosting
 * activity, as a ConsoleHost, for the cached DomainInfo of fragment.domain. It then wraps that
 * info in a NameValueMatrixCursor with the fragment's property names and descriptions.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.nordanor.android.free.googleapps.console.ConsoleHost;
import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;
import com.nordanor.android.free.googleapps.console.datafeed.NameValueMatrixCursor;

/**
 * Loads the host's cached domain info of the fragment's domain as a name/value cursor; an empty
 * one while nothing is cached.
 */
class DomainInfoLoader extends AsyncTaskLoader<Cursor> {

	final DomainInfoListFragment fragment;
	final FragmentActivity activity;

	DomainInfoLoader(DomainInfoListFragment fragment, Context context, FragmentActivity activity) {
		super(context);
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public Cursor loadInBackground() {
		// The activity must implement ConsoleHost, or the cast throws.
		DomainInfo info = ((ConsoleHost) activity).getDomainInfo(fragment.domain);
		if (info == null) {
			// With nothing cached, an empty DomainInfo is used, which yields a cursor with no rows
			// instead of null.
			info = new DomainInfo();
		}
		return new NameValueMatrixCursor(info, fragment.propertyNames, fragment.propertyDescriptions);
	}

	@Override
	protected void onStartLoading() {
		// No result is kept, so every start runs a fresh load.
		forceLoad();
	}
}
