/*
 * Posted to the UI thread by SyncStatusReceiver when a sync stops, to refresh the activity.
 */
package com.nordanor.android.free.googleapps.console;

class SyncStoppedNotifier implements Runnable {

	final SyncStatusReceiver receiver;
	
	SyncStoppedNotifier(SyncStatusReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refresh();
	}

}
