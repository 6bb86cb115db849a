package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;

import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;
import com.nordanor.android.free.googleapps.console.util.Refreshable;

/**
 * The activity hosting the console lists: the current account and the cached domain data.
 */
public interface ConsoleHost extends Refreshable {
	Account getAccount();
	String getCustomerId(String domain);
	DomainInfo getDomainInfo(String domain);
}
