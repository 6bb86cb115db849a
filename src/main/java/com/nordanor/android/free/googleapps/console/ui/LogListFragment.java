/*
 * Lists admin-log events of the current domain from ActivitiesContract, newest first, and supplies
 * BaseListFragment with the URI, projection, selection and arguments it queries with. A search
 * intent makes loadData copy the default shared preferences into searchExtras. getSearchSelection
 * and getSearchArgs then walk LogEventField in the same enum order, so each added "=?" clause
 * lines up with its argument. onCreate loads the event-name and parameter-format arrays that
 * LogListAdapter reads while binding rows.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.contentproviders.ActivitiesContract;
import com.nordanor.android.free.googleapps.console.contentproviders.LogEventField;
import com.nordanor.android.free.googleapps.console.contentproviders.EventFilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogListFragment extends BaseListFragment {
    /**
     * The two flags below are computed once when the class loads, so changing debugLevel later
     * does not update them.
     */
    public static int debugLevel = 0;
    public static boolean verboseLogging = debugLevel > 1;
    public static boolean debugLogging = debugLevel > 0;

    /**
     * The order fixes the column indexes LogListAdapter reads, such as 1 for _currentstate, 6 for
     * type and 9 for name; reordering breaks binding.
     */
    private static final String[] PROJECTION =
            new String[]{"_id", "_currentstate", "_responsecode", "actiondate", "adminemail", "ip", "type",
                    "eventparams", "entryid", "name"};

    /**
     * The adapter for this list. 
     */
    CursorAdapter adapter;
    
    /**
     *  Possible event names. 
     */
    String[] eventNameValues;
    /**
     * Loaded from resources in onCreate and passed with eventNameValues to DetailInfoManager when
     * a row is bound.
     */
    String[] eventNameEntries;
    String[] eventParamsFormats;
    
    /**
     * Set only by a search intent in loadData, and null otherwise; it drives both the search
     * clause and its arguments.
     */
    private Bundle searchExtras;

    @Override
    String[] getProjection() {
        return PROJECTION;
    }

    @Override 
    Uri getContentUri() {
        return ActivitiesContract.CONTENT_URI;
    }
    
    @Override 
    String getSelection() {
        return "domain=?";
    }

    @Override
    String getSearchSelection() {
        String select="domain=?";
        if (searchExtras != null) {
            // Example: with extras for two fields the clause becomes domain=? followed by two "
            // AND column=? " parts, and getSearchArgs returns three values.
            for (LogEventField field : LogEventField.values()) {
                if (searchExtras.containsKey(field.name())) {
                    select = select + " AND " + field.columnName + "=? ";
                }
            }
        }
        return select;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void loadData(Intent intent) {
        
        // Preferences are read when the search arrives, so filter changes made later apply only to
        // the next search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()).getAll();
            searchExtras = new Bundle();
            copyPreferencesToBundle(prefs, searchExtras);
        } else {
            searchExtras = null;
        }
        // Runs after searchExtras is set so the selection and argument getters see this request's
        // state.
        super.loadData(intent);
    }

    @Override
    String[] getSearchArgs() {
        String[] where=null;
        if (searchExtras != null) {
            List<String> elements = new ArrayList<String>();
            // The domain goes first to match the leading domain=?, then field values follow in the
            // same enum order the clauses were added.
            elements.add(domain);
            for (LogEventField field : LogEventField.values()) {
                if (searchExtras.containsKey(field.name())) {
                    elements.add(searchExtras.getString(field.name()));
                }
            }
            where = elements.toArray(new String[elements.size()]);
        } else {
            where = new String[] {domain};
        }
        return where;
    }

    @Override
    String getSortOrder() {
        return "actiondate DESC";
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

        final FragmentActivity activity = getActivity();
        Log.i("free.GoogleAppsLogListFragment", "onCreate");
        
        // Get array of event names and formats
        Resources resources = getResources();
        // All three arrays are loaded before the adapter is created, so they exist by the first
        // bind.
        eventNameValues = resources.getStringArray(
                R.array.entryvalues_eventname_list_preference);
        eventNameEntries = resources.getStringArray(
                R.array.entries_eventname_list_preference);
        eventParamsFormats = resources.getStringArray(
                R.array.entries_eventparamsformat_list_preference);

        adapter = new LogListAdapter(this, activity, null, false, activity);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        com.google.a.a.a.p.b().a("ui_action", "object_list_changed", "free.GoogleAppsLogListFragment", Long.valueOf(1L));
    }

    @Override
    public String getUriPrefix() {
        return "freegoogleapps://logInfo/";
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        return false;
    }
    
    @Override
    public int getSyncDataType() {
        // LogListAdapter ORs this same value into the sync it requests from the marker row.
        return 4;
    }

    /**
     * Copies EventFilterType booleans first, then each LogEventField string whose flag is null or
     * stored as false. A missing flag reads as true, so its field is skipped.
     */
    public static final void copyPreferencesToBundle(Map<String, ?> prefs,
            Bundle bundle) {
        if (prefs != null) {
            for (EventFilterType usePref : EventFilterType.values()) {

                // A key that is present must hold a Boolean, or the cast throws
                // ClassCastException; absent keys are left out of the bundle.
                Boolean value = (Boolean) prefs.get(usePref.name());
                if (value != null) {
                    bundle.putBoolean(usePref.name(), value);
                }
            }
            for (LogEventField field : LogEventField.values()) {
                EventFilterType dep = field.type;
                // This check relies on the loop above having already written the flags into the
                // bundle.
                if (dep == null || !bundle.getBoolean(dep.name(), true)) {
                    // A present value must be a String, or the cast throws ClassCastException.
                    String value = (String) prefs.get(field.name());
                    if (value != null) {
                        bundle.putString(field.name(), value);
                    }
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public int getProgressViewType() {
        return 1;
    }  
}
