/*
 * Base for the console's list screens: each subclass supplies the query parts, a CursorAdapter, a
 * sync data type and a detail-URI prefix. loadData takes the account from the ConsoleHost
 * activity, derives the domain and starts loader 0, which queries the subclass's content URI.
 * onLoadFinished passes the cursor to bindCursor, which requests a sync when the result is empty.
 * The static flag syncInProgress is shared by every fragment and adapter, and the first visible
 * row is kept per concrete class in the "SCROLL" preferences from onPause to onResume.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.a.a.a.w;
import com.nordanor.android.free.googleapps.console.AccountAwareFragment;
import com.nordanor.android.free.googleapps.console.ConsoleHost;
import com.nordanor.android.free.googleapps.console.DetailHost;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class BaseListFragment extends SherlockListFragment 
	implements LoaderManager.LoaderCallbacks, AccountAwareFragment { 

	abstract String[] getProjection();
	abstract Uri getContentUri();
	abstract String getSelection();
	abstract String getSearchSelection();
	abstract String[] getSearchArgs();
	abstract String getSortOrder();
	abstract CursorAdapter getAdapter();
	
	public abstract int getSyncDataType();
	public abstract String getUriPrefix();
	public abstract int getProgressViewType();

	static final String TAG = BaseListFragment.class.getName();
	
	/**
	 * Process-wide and shared by all list fragments; requestSync sets it, bindCursor reads it to
	 * avoid repeated sync requests, and GroupsCursorAdapter reads it to add a progress row.
	 */
	public static final AtomicBoolean syncInProgress = new AtomicBoolean(false);
	public static int logLevel = Log.INFO;
	/**
	 * Computed once at class load: with logLevel Log.INFO (4), 4 > 1 and 4 > 0, so verbose and
	 * debug are both true, and changing logLevel later does not update them.
	 */
	public static boolean verbose = logLevel > 1;
	public static boolean debug = logLevel > 0;
	  
    
	protected Account account;
	protected String domain;
    
    private DetailHost uriListener;

    /**
     * null unless the intent given to loadData was ACTION_SEARCH; onCreateLoader and subclass
     * search args read it.
     */
    String searchQuery = null;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	bindCursor(loader, (Cursor)data);
    }

    static String getSyncAuthority() {
    	return "com.nordanor.android.free.googleapps";
    }

    /**
     * The host activity must implement ConsoleHost, or the cast throws ClassCastException.
     */
    public void loadData(Intent intent) {
      if (debug) Log.d(TAG, "LoadData: " + this.getClass().getName()  + " \t intent: " + intent);

      if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        searchQuery = intent.getStringExtra(SearchManager.QUERY);
      } else {
        searchQuery = null;
      }
      account = ((ConsoleHost) getActivity()).getAccount();
      domain = GoogleAppsSync.getDomainOfAccount(account);
      // The list is hidden first; if the account or domain is null, no loader starts and it stays
      // hidden.
      setListShown(false);
      if (domain != null && account != null) {
        if (getAdapter() != null) {
          // When an adapter exists, the loader is destroyed and restarted so onCreateLoader runs
          // again with the new searchQuery; otherwise initLoader creates it.
          getLoaderManager().destroyLoader(0);
          getLoaderManager().restartLoader(0, intent.getExtras(), this);
        } else {
          getLoaderManager().initLoader(0, intent.getExtras(), this);
        }
      }
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Subclasses must create their adapter before this point; GroupsListFragment does so in
    	// onCreate.
    	setListAdapter(getAdapter());
        setListShown(false);
    }
        
    /**
     * Returns without doing anything when offline. The caller's extras bundle is modified in
     * place, or a new one is made when it is null. The domain always goes in under "apps_domain",
     * and a customer id is added only when the host is a ConsoleHost that returns one.
     */
    public static void requestSync(Activity activity, Account account, String domain, Bundle extras, boolean immediate) {
      if (!GoogleAppsSync.isNetworkAvailable(activity)) {
    		if (debug) Log.d(TAG, "Offline , can't SYNC : " + account + "\t" + extras);
        return;
      }
      w.a().c();
      if (debug) Log.d(TAG, "REQUESTED SYNC : " + account + "\t" + extras);

      if (extras == null) {
        extras = new Bundle();
      }
      // A non-immediate request is marked manual; an immediate one instead also turns on
      // automatic, periodic sync below.
      if (!immediate) {
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      }
      extras.putString("apps_domain", domain);
      String customerId = null;
      if (activity instanceof ConsoleHost) {
        customerId = ((ConsoleHost) activity).getCustomerId(domain);  
      }
      if (customerId != null) {
        extras.putString("google.apps.customerId", customerId);
      }
      ContentResolver.requestSync(account, getSyncAuthority(), extras);
      syncInProgress.set(true);

      if (immediate) {
        ContentResolver.setSyncAutomatically(account, getSyncAuthority(), true);
        ContentResolver.setIsSyncable(account, getSyncAuthority(), 1);
        // The period is 24 * 60 * 60 = 86400 seconds, one day, and the periodic sync reuses the
        // same extras.
        ContentResolver.addPeriodicSync(account, getSyncAuthority(), extras, 24 * 60 * 60);
      }
      activity.runOnUiThread(new ActivityRefreshRunnable(activity));
      // The syncable state is read only for the debug log.
      int isSyncable = ContentResolver.getIsSyncable(account, getSyncAuthority());
      if (debug) Log.d(TAG, "isSyncable :" + isSyncable);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      CursorLoader loader = null;
        if (searchQuery != null) {
          loader = new CursorLoader(
              getActivity(), 
              getContentUri(), 
              getProjection(), 
              getSearchSelection(), 
              getSearchArgs(), 
              getSortOrder());
        } else {
          loader = new CursorLoader(
            getActivity(), // Parent activity context
            getContentUri(),   // Table to query
            getProjection(),    // Projection to return
            BaseListFragment.this.getSelection(),  // Selection clause
            BaseListFragment.this.getDomainArgs(),  // Selection arguments
            BaseListFragment.this.getSortOrder()       // Sort order
            );
        }
      // Delivers content changes to onLoadFinished at most once every 1000 ms.
      loader.setUpdateThrottle(1000L);
      return loader;
    }

    /**
     * Supplies the single value bound to a subclass's "domain=?" selection.
     */
    public String[] getDomainArgs(){
        return new String[] {domain};
    }

    public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
      // The new cursor, or null, replaces the old one, so the adapter never keeps a cursor the
      // loader is about to close.
      getAdapter().swapCursor(cursor);
            
        if (cursor != null) {
          Activity activity = getActivity();
          // An empty result while attached and with no sync running asks for a non-immediate sync
          // of this fragment's data type, e.g. 2 for groups.
          if ((cursor.getCount() == 0) && (activity != null) && (!syncInProgress.get())) {
            Bundle extras = new Bundle();
            extras.putInt("com.nordanor.android.free.googleapps.datatosync", getSyncDataType());
            requestSync(activity, account, domain, extras, false);
          }

          // The list appears with an animation only when the fragment is resumed.
          if (isResumed()) {
                setListShown(true);
          } else {
                setListShownNoAnimation(true);
          }
        }
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
      getAdapter().swapCursor(null);
      // Hiding the list is skipped when the fragment is detached or not visible.
      if(isAdded() && isVisible()) {
        setListShown(false);
      }
    }

    /**
     * Redraws the rows without a new query, e.g. so GroupsCursorAdapter can add or drop its
     * progress row after syncInProgress changes.
     */
    public void refreshAdapter() {
      if (getAdapter() != null) {
        
        getAdapter().notifyDataSetChanged();
      } 
    }
    
    @Override
    public void onPause() {
    	// Saved before super.onPause, while the list view is still in use.
    	saveScrollPosition();
    	super.onPause();
    }
    
    public void saveScrollPosition() {
        SharedPreferences sp = getActivity().getSharedPreferences("SCROLL", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        int position = getListView().getFirstVisiblePosition();
        // Keyed by the concrete class name, so each list screen keeps its own position.
        spe.putInt(this.getClass().getName(), position);
        spe.commit(); 

    }
        
    @Override
    public void onResume() {
    	super.onResume();
        Intent i = getActivity().getIntent();             
        // Each resume reloads from the activity's current intent, then restores the saved row, or
        // row 0 if none was stored.
        loadData(i);
        SharedPreferences sp = getActivity().getSharedPreferences("SCROLL", Context.MODE_PRIVATE);
        int position = sp.getInt(this.getClass().getName(), 0);
        getListView().setSelection(position);        
    }
    
    /**
     * Safe to call from a background thread: the log happens at once and the toast is posted to
     * the UI thread, as AuthTokenThread does.
     */
    public static void logError(final Activity activity, final String error, Exception exception) {
    	Log.e(TAG, error, exception);
    	activity.runOnUiThread(new ErrorToastRunnable(activity, error, exception));
    }

    public static void showToast(Activity activity, final String string) {
    	activity.runOnUiThread(new MessageToast(activity, string));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long itemid) {
    	super.onListItemClick(l, v, position, itemid);
    	// Rows of the progress view type do not open a detail view.
    	if (getAdapter().getItemViewType(position) != getProgressViewType()) {
            // A detail URI is opened only when a host has been set through setHost.
            Uri uri = Uri.parse(buildItemUri(account, itemid));
            if (uriListener != null) {
            	uriListener.openDetail(uri);
            }
    	}
    }

	public String buildItemUri(Account account, long itemid) {
		return getUriPrefix() + GoogleAppsSync.getDomainOfAccount(account) + "/" + itemid;
	}

	@Override
	public void setHost(DetailHost listener) {
		uriListener = listener;
	}
}
