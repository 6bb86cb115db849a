/*
 * Creates one GoogleAppsSyncAdapter per process, keeps it in a static field, and returns its
 * binder to the sync framework on every bind.
 */
package com.nordanor.android.free.googleapps.console.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync manager the binder of the one GoogleAppsSyncAdapter.
 */
public class GoogleAppsSyncService extends Service {

	private static final Object lock = new Object();
	static GoogleAppsSyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		// The lock makes the null check and creation atomic, so concurrent onCreate calls cannot
		// build two adapters.
		synchronized (lock) {
			if (syncAdapter == null)
				syncAdapter = new GoogleAppsSyncAdapter(getApplicationContext(), true);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
