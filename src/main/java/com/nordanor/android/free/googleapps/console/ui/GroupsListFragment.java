/*
 * List screen for the groups of the current domain. It queries GroupsContract.CONTENT_URI for
 * groups whose domain matches, or, when searching, for those whose email starts with the query,
 * sorted by email. It supplies BaseListFragment with a GroupsCursorAdapter, sync data type 2 and
 * the groupInfo detail URI prefix.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.nordanor.android.free.googleapps.console.contentproviders.GroupsContract;

public class GroupsListFragment extends BaseListFragment {
	
    /**
     * Column order matters: GroupsCursorAdapter reads email at index 3 and description at index 5.
     */
    private static final String[] PROJECTION = {"_id", 
    	"_currentstate", "_responsecode", "email",
    	"name", "description" };

    @Override
    String[] getProjection() {
    	return PROJECTION;
    }

    @Override
    Uri getContentUri() {
    	return GroupsContract.CONTENT_URI;
    }

    @Override
    String getSelection() {
      return "domain=?";
    }

    @Override
    String getSearchSelection() {
    	return "email like  ? and domain=?";
    }

    @Override
    String[] getSearchArgs() {
    	// The args match the placeholders in order, and the trailing % makes it a prefix match: a
    	// query "sales" becomes "sales%".
    	return new String[] { searchQuery + "%", domain };
    }

    @Override
    String getSortOrder() {
    	return "email ASC";
    }

    CursorAdapter adapter;
    
    @Override
    CursorAdapter getAdapter() {
    	return adapter;
    }

    
    @Override
    public void onStart() {
    	super.onStart();
    	// For the cursor adapter, attach the context menu listener to ListView instead of single views
    	getListView().setOnCreateContextMenuListener(this);
        // Text filtering and the context menu are set up on the ListView itself, which exists only
        // after super.onStart.
        getListView().setTextFilterEnabled(true);
      
        registerForContextMenu(getListView());
    }
    
    @Override
    public void onResume() {
        super.onResume();
            
        // Send an event to the analytics tracker.
        com.google.a.a.a.p.b()
          .a(
        	"ui_action",       // Event category
            "object_list_changed",   // Event action
            "free.GoogleAppsGroupsListFragment",  // Event label
            Long.valueOf(1L));           // Event value
      }
    
    @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          Log.i("free.GoogleAppsGroupsListFragment", "onCreate GroupList");
          // Created with no cursor and autoRequery false; it must exist before onStart, where
          // BaseListFragment sets it as the list adapter.
          adapter = new GroupsCursorAdapter(this, getActivity(), null, false, getActivity());
      }
    
    // Called when a context menu for one of the list items has been selected.
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
         
        // No context item is handled here, so false lets other handlers take the selection.
        return false;
    }

	@Override
	public int getSyncDataType() {
    	return 2;
	}

	@Override
	public String getUriPrefix() {
		return "freegoogleapps://groupInfo/";
	}

	@Override
	public int getProgressViewType() {
		// Matches the progress row type of GroupsCursorAdapter, so taps on that row open no
		// detail.
		return 1;
	}
}
