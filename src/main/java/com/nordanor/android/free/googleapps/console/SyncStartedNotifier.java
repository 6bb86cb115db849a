/*
 * Posted to the UI thread by SyncStatusReceiver when a sync starts, to refresh the activity.
 */
package com.nordanor.android.free.googleapps.console;

class SyncStartedNotifier implements Runnable {

	final SyncStatusReceiver receiver;
	
	SyncStartedNotifier(SyncStatusReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refresh();
	}

}
