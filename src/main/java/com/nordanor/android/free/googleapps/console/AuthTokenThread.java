/*
 * Fetches auth tokens off the UI thread, because AccountManagerFuture.getResult blocks until the
 * account manager answers. Two tokens are requested in turn, "apps" then "cp", and only the second
 * bundle is handed to an AuthTokenResultRunnable posted to the UI thread. Any exception from
 * either request is logged and shown by logError and still posts a runnable, so the UI side always
 * runs once.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.nordanor.android.free.googleapps.console.ui.BaseListFragment;

class AuthTokenThread extends Thread {

	final MainConsoleActivity activity;
	final AccountManager accountManager;
	final Account account;
	final AccountCallback callback;
	
	AuthTokenThread(MainConsoleActivity activity, AccountManager accountManager, Account account, AccountCallback callback) {
		this.activity = activity;
		this.accountManager = accountManager;
		this.account = account;
		this.callback = callback;
	}
	
    @Override public void run() {
        try {
            // Each getResult call blocks this thread, so the second request starts only after the
            // first has finished.
            Bundle appsResult = accountManager.getAuthToken(account, "apps", null, activity, null, null).getResult();
            Bundle cpResult = accountManager.getAuthToken(account, "cp", null, activity, null, null).getResult();
            
            activity.runOnUiThread(new AuthTokenResultRunnable(this, cpResult));
        
        } catch (Exception e) {
            BaseListFragment.logError(activity, e.getMessage(), e);
            // With no token the result runnable only removes the progress dialog.
            activity.runOnUiThread(new AuthTokenResultRunnable(this, null));
        }
    }


}
