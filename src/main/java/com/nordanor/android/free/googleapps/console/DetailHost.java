package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.net.Uri;

/**
 * Opens the detail screen of a URI for the current account.
 */
public interface DetailHost {
	void openDetail(Uri uri);
	Account getAccount();
}
