/*
 * Handles a tap in the account-choice dialog by starting a sync for the picked account, with an
 * AccountSelectionCallback as the follow-up, then clearing the activity's dialog field.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.content.DialogInterface;

import java.util.List;

class AccountPickerListener implements DialogInterface.OnClickListener {

	final MainConsoleActivity activity;
	final List accounts;
	
	AccountPickerListener(MainConsoleActivity activity, List accounts) {
		this.activity = activity;
		this.accounts = accounts;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped item's index, so the list must hold the accounts in the same order
		// as the dialog items.
		activity.startSync((Account) accounts.get(which), new AccountSelectionCallback(this));
		activity.dialog = null;
	}

}
