/*
 * Follow-up for an account picked in the dialog; it reaches the activity through the listener that
 * created it and ignores the account and bundle it is given.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.os.Bundle;

class AccountSelectionCallback implements AccountCallback {

	final AccountPickerListener chooser;
	
	AccountSelectionCallback(AccountPickerListener chooser) {
		this.chooser = chooser;
	}

	@Override
	public void onAccountResult(Account account, Bundle response) {
		chooser.activity.requestSync(true);
	}

}
