/*
 * Broadcast receiver bound to the main console activity that reacts to three app-specific actions.
 * A domain-info broadcast saves the domain to the activity's preferences and posts a refresh.
 * Sync-started and sync-stopped broadcasts set the activity's refreshing state and then post a
 * refresh. The domain check is a separate if, while start and stop share an else-if chain.
 */
package com.nordanor.android.free.googleapps.console;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;

class SyncStatusReceiver extends BroadcastReceiver {

	final MainConsoleActivity activity;
	
	SyncStatusReceiver(MainConsoleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // Extract the contents of the Intent.
        
        if (intent.getAction().equals("com.nordanor.android.free.googleapps.console.DOMAIN_INFO_LOADED")) {
            if (MainConsoleActivity.debug) Log.d(MainConsoleActivity.TAG, "SYNC_DOMAIN_LOADED");
            // The domain info arrives as a Serializable extra; a missing extra or one with no
            // domain is ignored, and no refresh is posted.
            DomainInfo info = (DomainInfo) intent.getSerializableExtra("domain_info");
            if ((info != null) && (info.domain != null)) {
            	// Saved before the refresh is posted, so the refreshed UI can read the new domain.
            	activity.saveDomainPrefs(info);
	            activity.runOnUiThread(new DomainLoadedNotifier(this));
            }
        }
        
        if (intent.getAction().equals("com.nordanor.android.free.googleapps.console.SYNC_STARTED"))
        {
        	if (MainConsoleActivity.debug) {
        		Log.d(MainConsoleActivity.TAG, "START SYNC MESSAGE RECEIVED ");
        	}
        	// The refreshing state is set in onReceive itself; only the refresh goes through
        	// runOnUiThread.
        	activity.setRefreshing(true);
        	activity.runOnUiThread(new SyncStartedNotifier(this));
        }
        else if (intent.getAction().equals("com.nordanor.android.free.googleapps.console.SYNC_STOPPED"))
        {
        	if (MainConsoleActivity.debug) {
        		Log.d(MainConsoleActivity.TAG, "STOP SYNC MESSAGE RECEIVED ");
        	}
        	// The activity's own launch intent, not the broadcast, is edited, so a later
        	// loadData(getIntent()) sees the reset value.
        	Bundle extras = activity.getIntent().getExtras();
        	if (extras != null) {
        		// Resets datatosync to 0 only if the intent already has extras; an intent without
        		// extras is left unchanged.
        		activity.getIntent().putExtra("com.nordanor.android.free.googleapps.datatosync", 0);
        	}
        	activity.setRefreshing(false);
        	activity.runOnUiThread(new SyncStoppedNotifier(this));
        }

	}
}
