/*
 * Callback that receives an account together with the AccountManager result bundle obtained for
 * it.
 */
package com.nordanor.android.free.googleapps.console;

import android.accounts.Account;
import android.os.Bundle;

public interface AccountCallback {
	void onAccountResult(Account account, Bundle response);
}
