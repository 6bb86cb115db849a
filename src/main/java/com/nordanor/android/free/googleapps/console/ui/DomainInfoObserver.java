/*
 * Rebuilds the domain-info list whenever the adapter reports a data change. It does nothing until
 * the fragment has an account, then asks the host activity, cast to ConsoleHost, for the
 * DomainInfo of the fragment's domain. When that differs from the source of the current cursor, it
 * wraps it in a NameValueMatrixCursor, gives it to the adapter and reveals the list.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.nordanor.android.free.googleapps.console.ConsoleHost;
import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;
import com.nordanor.android.free.googleapps.console.datafeed.NameValueMatrixCursor;

class DomainInfoObserver extends DataSetObserver {
    final DomainInfoListFragment fragment;
    final FragmentActivity activity;
    
    DomainInfoObserver(DomainInfoListFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
        
    }
    
    @Override
    public void onChanged() {
        if (BaseListFragment.debug) {
            Log.d("free.GoogleDomainInfoListFragment", "" +
                    "onChanged datasetobserver");
        }
        // Without an account the host is not queried and the list stays as it is.
        if (fragment.account == null) {
            return;
        }
        DomainInfo source = ((ConsoleHost) activity).getDomainInfo(fragment.domain);
        if (source != null) {
            Cursor current = fragment.adapter.getCursor();
            // changeCursor notifies observers again, re-entering this method; the equals check
            // then finds the same source and stops, so there is no endless loop. The cast expects
            // every cursor on this adapter to be a NameValueMatrixCursor.
            if (current == null 
                    || !((NameValueMatrixCursor) current).source.equals(source)) {
                NameValueMatrixCursor cursor = new NameValueMatrixCursor(
                        source, fragment.propertyNames, fragment.propertyDescriptions);
                
                // changeCursor closes the previous cursor, if any.
                fragment.adapter.changeCursor(cursor);
                
                // Set the list shown or animate accordingly
                if (fragment.isResumed()) {
                    fragment.setListShown(true);
                } else if (fragment.isAdded()){
                    fragment.setListShownNoAnimation(true);
                }
            }
        }
    }
}
