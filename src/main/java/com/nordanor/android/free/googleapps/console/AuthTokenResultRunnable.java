/*
 * Runs on the UI thread after AuthTokenThread finishes, turning the token result into either an
 * activity launch or a callback. A null result only removes the progress dialog; otherwise the
 * account is stored on the activity first, then the bundle decides the next step.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

class AuthTokenResultRunnable implements Runnable {

	final AuthTokenThread thread;
	final Bundle result;
	
	AuthTokenResultRunnable(AuthTokenThread thread, Bundle result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public void run() {
        // The progress dialog is removed here, on the UI thread; a failed fetch has no result.
        thread.activity.removeDialog(0);
        if (result == null)
            return;
        thread.activity.setAccount(thread.account);
        // A KEY_INTENT entry means the account manager needs the user to act before a token can be
        // issued.
        if (result.containsKey(AccountManager.KEY_INTENT)) {
          Intent intent = (Intent) result.getParcelable(AccountManager.KEY_INTENT);
          int flags = intent.getFlags();
          // FLAG_ACTIVITY_NEW_TASK is cleared because an activity started in a new task returns no
          // result to startActivityForResult.
          flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
          intent.setFlags(flags);
          thread.activity.startActivityForResult(intent, 0);
        } else if (result.containsKey(AccountManager.KEY_AUTHTOKEN)) {
            thread.callback.onAccountResult(thread.account, result);
        }
	}

}
