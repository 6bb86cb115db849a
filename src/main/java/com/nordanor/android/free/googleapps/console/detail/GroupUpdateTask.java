/*
 * Refreshes a group and its members from the server in the background for a GroupDetailFragment.
 * It then rereads the group from the local store and clears the fragment's loading flag. execute
 * must receive, in this order, the Activity, an AccountManager, a Cursor and a fallback domain
 * String. An auth token for the owner's account is fetched with a blocking call; if the server
 * reports it expired, the token is invalidated and the refresh and member sync are tried once more
 * with a new one. Errors other than cancellation are shown to the user.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.nordanor.android.free.googleapps.console.util.Utils;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.datafeed.TokenExpiredException;

class GroupUpdateTask extends AsyncTask
  {
    private Activity activity;
    private Cursor cursor;
    private String domain;
    
    @Override
    protected final Object doInBackground(Object[] params)
      {
        return (runUpdate(params));
      }
    
    @Override
    protected final void onPostExecute(Object result) 
      {
        finishUpdate ((Void) result);
      }
    
    protected Void runUpdate(Object... params)
      {
        activity = (Activity) params[0];
        AccountManager accountManager = (AccountManager) params[1];
        cursor = (Cursor) params[2];
        domain = (String) params[3];
        try 
          {
            // Prepare a Looper on this worker thread only when none exists, since preparing twice
            // throws.
            if(Looper.myLooper() == null)
              Looper.prepare();
            String authToken = 
              accountManager.blockingGetAuthToken(owner.account, 
                                                  "apps", 
                                                  true);
            try 
              {
                // The group's own domain, when known, replaces the one passed to execute.
                if(owner.group.domain != null)
                  domain = owner.group.domain;
                // Limited groups skip the group refresh and only sync their members.
                if(!owner.group.limited)
                  GoogleAppsSync.refreshGroup(activity, domain, owner.group, owner.account.name, authToken, null, null);
                GoogleAppsSync.syncGroupMembers(activity, owner.account.name, owner.group, authToken, null, null);
              }
            catch(TokenExpiredException exception)
              {
                // retry once with a fresh token
                accountManager.invalidateAuthToken("com.google", authToken);
                // Invalidating first forces the second blocking call to fetch a new token, not the
                // cached one.
                authToken = accountManager.blockingGetAuthToken(owner.account, "apps", true);
                Log.e(GroupDetailFragment.TAG, "TokenExpiredException, retring 1 time", exception);
                if(!owner.group.limited)
                  owner.group = GoogleAppsSync.refreshGroup(activity, domain, owner.group, owner.account.name, authToken, null, null);
                if(owner.group != null)
                  GoogleAppsSync.syncGroupMembers(activity, owner.account.name, owner.group, authToken, null, null);
              }
          }
        catch (final OperationCanceledException e) 
          {
          }
        catch (final Exception e) {
                Utils.showError(activity, GroupDetailFragment.TAG, e, true);
            } 
        finally 
          {
            // reload the group from the local store
            owner.group = GoogleAppsSync.queryGroup(activity, "_id=? ", new String[] { owner.group.groupId+"" }, null, null);
          }
        return null;
      }
    
    protected void finishUpdate(Void result)
      {
        // Runs on the UI thread; clearing the flag and notifying removes the adapter's progress
        // row.
        owner.loading.set(false);
        owner.adapter.notifyDataSetChanged();
      }

    GroupUpdateTask(GroupDetailFragment owner) 
      {
        this.owner = owner;
      }

    final GroupDetailFragment owner;
  }
