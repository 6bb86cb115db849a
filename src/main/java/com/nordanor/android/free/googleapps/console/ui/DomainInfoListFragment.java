/*
 * Shows one domain's properties as a read-only list and fills BaseListFragment's query hooks with
 * nulls, since no content URI is queried. Rows come from the host activity's DomainInfo instead. A
 * DomainInfoObserver registered on the adapter rebuilds the cursor whenever the adapter reports a
 * change, and a DomainInfoLoader is used as the loader. The two property arrays are obtained in
 * onCreate, read by the observer whenever it builds a NameValueMatrixCursor, and recycled in
 * onDestroy.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.nordanor.android.free.googleapps.console.R;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the properties of a domain.
 */
public class DomainInfoListFragment extends BaseListFragment {

	/**
	 * Both arrays are passed to each new NameValueMatrixCursor, so they must stay unrecycled until
	 * onDestroy.
	 */
	TypedArray propertyNames;
	TypedArray propertyDescriptions;
	
	/**
	 * Assigned in onCreate; getAdapter returns null before then.
	 */
	CursorAdapter adapter;
	
	public DomainInfoListFragment() {
		super();
	}

	@Override
	String[] getProjection() {
		return null;
	}

	@Override 
	Uri getContentUri() {
		return null;
	}
	
	
	@Override 
	String getSelection() {
		return null;
	}
	
	@Override
	String getSearchSelection() {
		return null;
	}
	
	@Override
	String[] getSearchArgs() {
		return null;
	}

	@Override
	String getSortOrder() {
		return "username ASC";
	}
	
	@Override 
	CursorAdapter getAdapter() {
		return adapter;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		getListView().setOnCreateContextMenuListener(this);

		// Text filtering is off here, while the log and user lists turn it on.
		getListView().setTextFilterEnabled(false);
		registerForContextMenu(getListView());
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.getLogger("com.google.api.client.http").setLevel(Level.CONFIG);
        
        Resources resources = getResources();
        // Both arrays are obtained before super.onCreate runs; a TypedArray must be recycled after
        // use, which onDestroy does.
        propertyNames = resources.obtainTypedArray(R.array.domain_properties);
        propertyDescriptions = resources.obtainTypedArray(R.array.domain_properties_description);
        
        super.onCreate(savedInstanceState);
        
        Log.i("free.GoogleDomainInfoListFragment", "onCreate");

        final FragmentActivity activity = getActivity();
        // The cursor starts null with autoRequery off, so the list is empty until the observer
        // hands the adapter a cursor.
        adapter = new DomainInfoListAdapter(this, activity, null, false, activity);
        // Every change notification on the adapter now re-reads the host's DomainInfo and replaces
        // the cursor when it differs.
        DataSetObserver mObserver = new DomainInfoObserver(this, activity);
        adapter.registerDataSetObserver(mObserver);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Dividers are cleared on each resume, after the superclass has run.
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
        com.google.a.a.a.p.b().a("ui_action", "object_list_changed", "free.GoogleDomainInfoListFragment", Long.valueOf(1L));
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final FragmentActivity activity = getActivity();
        // The activity serves both as the loader's context and as its host argument.
        AsyncTaskLoader<Cursor> cursorLoader = new DomainInfoLoader(this, activity, activity);
        // The loader is throttled to one reload per 10000 ms.
        cursorLoader.setUpdateThrottle(10000L);
        return cursorLoader;
    }
    
    @Override
    public int getSyncDataType() {
        return 16;
    }

    @Override
    public String getUriPrefix() {
        return null;
    }

    @Override 
    public int getProgressViewType() {
        return -1;
    }

	/**
	 * Clicks do nothing; the adapter also reports every row disabled.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
	
	@Override
	public void onDestroy() {	
		// The null checks cover a destroy that happens before onCreate obtained the arrays.
		if (propertyNames != null) {
			propertyNames.recycle();
		}
		if (propertyDescriptions != null) {
			propertyDescriptions.recycle();
		}
		super.onDestroy();
	}
}
