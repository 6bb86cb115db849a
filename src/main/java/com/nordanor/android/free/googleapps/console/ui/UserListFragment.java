/*
 * Lists the users of the current domain from UsersContract, sorted by username, and supplies
 * BaseListFragment with the URI, projection, selection and arguments it queries with. A search
 * matches usernames that begin with the query, still limited to the domain. The options menu adds
 * an add-user item that opens a paid-feature dialog instead of acting. onCreate creates the
 * UserListAdapter that draws rows and requests further syncs from the marker row.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.contentproviders.UsersContract;
import com.nordanor.android.free.googleapps.console.detail.DetailInfoManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * List of the users of a domain.
 */
public class UserListFragment extends BaseListFragment {

	/**
	 * The order fixes the indexes UserListAdapter reads: 1 _currentstate, 3 username, 4 and 5 the
	 * names, 6 user_photo.
	 */
	private static final String[] PROJECTION =
            new String[]{
	            "_id", "_currentstate", "_responsecode", "username", "firstname", "lastname", "user_photo"};
	
	CursorAdapter adapter;
	
	public UserListFragment() {
		super();
	}

	@Override
	String[] getProjection() {
		return PROJECTION;
	}

	@Override 
	Uri getContentUri() {
		return UsersContract.CONTENT_URI;
	}
	
	
	@Override 
	String getSelection() {
		return "domain=?";
	}
	
	@Override
	String getSearchSelection() {
		return "username like ? and domain=?";
	}
	
	@Override
	String[] getSearchArgs() {
		// Arguments follow the placeholder order; appending % makes LIKE a prefix match, so the
		// query "jo" matches "john" but not "bjorn".
		return new String[] {searchQuery+"%", domain};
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

		getListView().setTextFilterEnabled(true);
		registerForContextMenu(getListView());
	}

	/**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.getLogger("com.google.api.client.http").setLevel(Level.CONFIG);
        
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
        
        Log.i("free.GoogleAppsUsersListFragment", "onCreate");

        final FragmentActivity activity = getActivity();
        // The adapter starts with no cursor and autoRequery off.
        adapter = new UserListAdapter(this, activity, null, false, activity);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        com.google.a.a.a.p.b().a("ui_action", "object_list_changed", "free.GoogleAppsUsersListFragment", Long.valueOf(1L));
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.user_list, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case R.id.menu_addUser: {
        		// Only a dialog is shown here; no user is added.
        		DetailInfoManager.showPaidFeatureDialog(getActivity(), "add_user");
                break;
            }
            default:
                // Any other item is passed to the superclass and its result returned.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public int getSyncDataType() {
        return 1;
    }

    @Override
    public String getUriPrefix() {
        return "freegoogleapps://userInfo/";
    }

    @Override 
    public int getProgressViewType() {
        return 1;
    }
    
    private AsyncTask<Object, Void, Void> loadTask;

    @Override
    public void onPause() {
        // A pending task is cancelled with interruption on pause and its reference dropped.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {	
        loadTask = null;
        super.onDestroy();
    }
}
