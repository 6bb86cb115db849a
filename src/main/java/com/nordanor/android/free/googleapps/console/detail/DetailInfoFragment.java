/*
 * Shows one record's details as a list. A detail URI arrives through onAccountChanged.
 * DetailInfoManager.buildQueryParams turns it into query parameters, a UserDetailsLoader runs
 * them, and the cursor it returns is swapped into a UserDetailAdapter. The loader restarts on
 * every resume, and also when the account changes while the fragment is resumed. cancelLoad runs
 * on pause and resume and clears the loading flag that the adapter reads. Clicking a row other
 * than the progress row builds a group-name URI from that row and passes it to the host to open.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.nordanor.android.free.googleapps.console.AccountAwareFragment;
import com.nordanor.android.free.googleapps.console.DetailHost;
import com.nordanor.android.free.googleapps.console.DetailInfoActivity;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.WelcomeActivity;
import com.nordanor.android.free.googleapps.console.ui.AccountListener;
import com.nordanor.android.free.googleapps.console.util.Utils;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.contentproviders.UserRecord;

import java.util.concurrent.atomic.AtomicBoolean;

public class DetailInfoFragment extends SherlockListFragment implements LoaderCallbacks<Cursor>, AccountListener, AccountAwareFragment 
    {
        /**
         * Log tag, also passed to Utils.showError when building the loader fails.
         */
        final static String TAG = DetailInfoFragment.class.getName();
        
        /**
         * Supplies the account used to build group URIs and opens them; it stays null until
         * setHost is called, and list clicks do nothing while it is null.
         */
        private DetailHost navigationListener;
        /**
         * Detail URI of the record to show; while it is null, onCreateLoader creates no loader.
         */
        private Uri sourceUri;
        Account account;
        
        /**
         * Package-visible and not assigned in this class; onCursorLoaded reads its userName for
         * the action-bar title.
         */
        UserRecord user;
        /**
         * Built once in onCreate and attached in onStart; later cursors are swapped into this same
         * adapter instead of replacing it.
         */
        CursorAdapter adapter;
        /**
         * Refreshed from the first path segment of sourceUri each time a loader is created.
         */
        String domain;
        /**
         * Shared with UserDetailsTask and UserDetailAdapter; while true the adapter appends a
         * progress row.
         */
        final AtomicBoolean loading = new AtomicBoolean(false);
        /**
         * Background task that cancelLoad cancels; null means there is nothing to cancel.
         */
        AsyncTask <Object, Void, Void> loadTask;
        
        @Override
        public void onAccountChanged(Uri sourceUri, Account account)
          {
            this.sourceUri = sourceUri;
            this.account = account;
            // When not resumed, onResume restarts the loader anyway, and it will pick up the new
            // URI and account then.
            if(isResumed())
              getLoaderManager().restartLoader(0, null, this);
          }

        @Override
        public void onCreate(Bundle savedInstanceState) 
          {
            super.onCreate(savedInstanceState);
            // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
            // fragment.
            setHasOptionsMenu(true);
            Log.i(TAG, "onCreate");
            FragmentActivity activity = getActivity();
            // Starts with no cursor and autoRequery off; the activity is both the context and the
            // source of the layout inflater.
            adapter = new UserDetailAdapter(this, activity, null, false, activity);
          }

        @Override
        public void onResume() 
          {
            super.onResume();
            // Stops any task left from before and removes the progress row before loading again.
            cancelLoad();
            setListShown(false);
            // restartLoader instead of initLoader, so loader id 0 always queries the current
            // sourceUri and account and never reuses an old result.
            getLoaderManager().restartLoader(0, null, this);
          }
        
        @Override
        public void onStart() 
          {
            super.onStart();
            // Attached in onStart, when the list view exists; the list stays hidden until
            // onCursorLoaded shows it.
            setListAdapter(adapter);
            setListShown(false);
          }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) 
          {
            AsyncTaskLoader<Cursor> cursorLoader;
            // With no URI yet, no loader is built and null is returned.
            if (sourceUri == null) 
              cursorLoader = null;
            else
              {
                // buildQueryParams throws IllegalArgumentException for an unmatched URI; this call
                // is outside the try below, so that exception leaves this method.
                QueryParams queryParams = DetailInfoManager.buildQueryParams(sourceUri);
                domain = queryParams.domain;
                FragmentActivity activity = getActivity();
                AccountManager accountManager = AccountManager.get(activity);
                try
                  {
                    cursorLoader = 
                      new UserDetailsLoader(this, activity, 
                                            activity,
                                            queryParams,
                                            accountManager);
                    // setUpdateThrottle takes milliseconds, so content-change reloads are spaced
                    // at least 5 ms apart.
                    cursorLoader.setUpdateThrottle(5L);
                  }
                catch(Exception e)
                  {
                    // Any failure while constructing the loader is shown to the user, and null is
                    // returned in its place.
                    Utils.showError(activity, TAG, e, true);
                    cursorLoader = null;
                  }
              }
            return(cursorLoader);
          }
        
        public void onCursorLoaded(Loader <Cursor>loader, Cursor dataCursor)
          {
            // swapCursor does not close the previous cursor, which stays owned by the loader.
            adapter.swapCursor(dataCursor);
            // Only the standalone detail activity gets its title set; user must be set
            // by then or this throws.
            if(getActivity() != null && getActivity() instanceof DetailInfoActivity)
              {
                SherlockFragmentActivity activity = (SherlockFragmentActivity)getActivity();
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setTitle(user.userName);
              }
            // Animate the list in only while resumed; otherwise show it at once.
            if (isResumed())
              setListShown(true);
            else 
              setListShownNoAnimation(true);
          }
        
        @Override
        public void onLoadFinished(Loader <Cursor>loader, Cursor dataCursor) 
          {
            // All handling of a loaded cursor lives in the public onCursorLoaded.
            onCursorLoaded(loader, dataCursor);
          }

        @Override
        public void onLoaderReset(Loader<Cursor> cursor) 
          {
            // Let go of the loader's cursor, since the loader is about to release it.
            adapter.swapCursor(null);
            // Only change list visibility while the fragment is attached and on screen.
            if (isAdded() && isVisible()) 
              setListShown(false);
          }
        
        @Override
        public void onPause() 
          {
            super.onPause();
            // Paired with the call in onResume, so no task keeps running while the fragment is
            // paused.
            cancelLoad();
          }
        
        @Override
        public void onDestroy() 
          {
            // Drops the reference without cancelling; onPause has already run cancelLoad.
            loadTask = null;
            super.onDestroy();
          }

        @Override
        public void setHost(DetailHost listener) 
          {
            this.navigationListener = listener;
          }
        
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) 
          {
            super.onListItemClick(l, v, position, id);
            // The progress row has no cursor row behind it, so clicks on it are ignored.
            if(adapter.getItemViewType(position) != UserDetailAdapter.ROW_LOADING)
              if(navigationListener != null)
                {
                  Cursor cursor = (Cursor)adapter.getItem(position);
                  Uri uri = Uri.parse(buildGroupUri(navigationListener.getAccount(), "freegoogleapps://groupnameInfo/", cursor.getString(2)));
                  navigationListener.openDetail(uri);
                }
          }

        /**
         * Plain concatenation with no encoding: prefix, then the account's domain, then a slash,
         * then the name.
         */
        public String buildGroupUri(Account acct, String prefix, String name) 
          {
            return prefix + GoogleAppsSync.getDomainOfAccount(acct) + "/" + name;
          }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem option)
          {
            boolean status = true;
            FragmentActivity detailActivity = getActivity();
            switch(option.getItemId ())
              {
                case R.id.menu_helpAbout_userDetails :
                    {
                      Intent intent = new Intent(detailActivity, WelcomeActivity.class);
                      startActivityForResult(intent, 999);
                    }
                  break;
                  
                case R.id.menu_changePassword :
                  // Both of these items only show the paid-version prompt, each with its own
                  // feature label.
                  DetailInfoManager.showPaidFeatureDialog(getActivity(), "change_password");
                  break;

                case R.id.menu_addAlias :
                  DetailInfoManager.showPaidFeatureDialog(getActivity(), "add_alias");
                  break;

                default :
                  // Items not handled here go to the superclass, and its result is returned.
                  status = super.onOptionsItemSelected(option);
                  break;
              }
            return status;
          }
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
          {
            menuInflater.inflate(R.menu.user_details, menu);
            MenuItem item = menu.findItem(R.id.menu_shareApp);
            // The share item must use a ShareActionProvider, or this cast throws.
            ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
            shareActionProvider.setShareIntent(Utils.createShareIntent(getActivity()));
            super.onCreateOptionsMenu(menu, menuInflater);
          }
        
        /**
         * cancel(true) may interrupt the running task, and a cancelled AsyncTask gets no
         * onPostExecute. The loading flag is therefore cleared here, and notifyDataSetChanged
         * makes the adapter drop its progress row.
         */
        private void cancelLoad() 
          {
            if(loadTask != null) 
              {
                loadTask.cancel(true);
                if(loading.get()) 
                  {
                    loading.set(false);
                    if(adapter != null)
                      adapter.notifyDataSetChanged();
                  }
              }
            loadTask = null;
          }
    }
