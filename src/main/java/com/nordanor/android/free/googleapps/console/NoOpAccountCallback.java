/*
 * AccountCallback that ignores every result; the activity it holds is unused.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.os.Bundle;

class NoOpAccountCallback implements AccountCallback {

	final MainConsoleActivity activity;
	
	NoOpAccountCallback(MainConsoleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccountResult(Account account, Bundle response) {}

}
