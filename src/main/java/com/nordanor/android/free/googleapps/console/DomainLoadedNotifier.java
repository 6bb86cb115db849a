/*
 * Posted to the UI thread by SyncStatusReceiver after domain info is saved, to refresh the
 * activity.
 */
package com.nordanor.android.free.googleapps.console;

class DomainLoadedNotifier implements Runnable {

	final SyncStatusReceiver receiver;
	
	DomainLoadedNotifier(SyncStatusReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.activity.refresh();
	}

}
