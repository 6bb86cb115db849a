package com.nordanor.android.free.googleapps.console.ui;

import android.accounts.Account;
import android.net.Uri;

/**
 * Callback receiving a URI together with an account.
 */
public interface AccountListener {
    
    /**
     * Called with the source URI and the account it now refers to.
     */
    void onAccountChanged(Uri sourceUri, Account account);
    
}
