/*
 * Refreshes one user's details from the network on a background thread, then clears the host's
 * loading flag on the main thread. It gets the "apps" and "cp" auth tokens with blocking calls and
 * refreshes the user record through GoogleAppsSync. It then syncs that user's aliases and group
 * memberships into the provider that UserDetailsLoader observes, which triggers a reload. On
 * TokenExpiredException both tokens are invalidated and the work is retried once. Errors are
 * reported as toasts through Utils, and the task's result is always null.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.datafeed.TokenExpiredException;
import com.nordanor.android.free.googleapps.console.util.Utils;

class UserDetailsTask extends AsyncTask<Object, Void, Void>
{

	/**
	 * The fragment whose user, domain, account, loading flag and adapter this task reads and
	 * writes; holder.user is replaced from the background thread.
	 */
	final DetailInfoFragment holder;
	
	UserDetailsTask(DetailInfoFragment holder)
	{
		super();
		this.holder = holder;
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return loadUserDetails(params);
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		finishLoading(result);
	}
	
	protected Void loadUserDetails(Object... params)
	{
		// The parameter order is set by UserDetailsLoader: the activity, then the AccountManager.
		Activity activity = (Activity) params[0];
		AccountManager accountManager = (AccountManager) params[1];
		String apps = null;
		String cp = null;
		
		// Keeps the previous domain when the user has no domain.
		if (holder.user.domain != null)
		{
			holder.domain = holder.user.domain;
		}
		
		try
		{
			// Looper.prepare throws if the thread already has a Looper, hence the check.
			if (Looper.myLooper() == null) Looper.prepare();
			// With notifyAuthFailure true, a notification is posted if the account needs the user
			// to act before a token can be issued.
			apps = accountManager.blockingGetAuthToken(holder.account, "apps", true);
			cp = accountManager.blockingGetAuthToken(holder.account, "cp", true);
			
			try
			{
				holder.user = GoogleAppsSync.refreshUser(activity, holder.domain, holder.user,
						holder.account.name, apps, cp, null);
				// Aliases and memberships are keyed by userName, so they are synced only when the
				// refresh returned a user.
				if (holder.user != null)
				{
					GoogleAppsSync.syncAliases(activity, holder.account.name, holder.domain, holder.user.userName, apps, null, null);
					GoogleAppsSync.syncUserMemberships(activity, holder.account.name, holder.domain, holder.user.userName, apps, null, null);
				}
			}
			catch (TokenExpiredException ex)
			{
				// Both tokens are invalidated and fetched again, since either may have expired; a
				// second failure here goes to the outer handlers, so there is only one retry.
				accountManager.invalidateAuthToken("com.google", apps);
				apps = accountManager.blockingGetAuthToken(holder.account, "apps", true);
				accountManager.invalidateAuthToken("com.google", cp);
				cp = accountManager.blockingGetAuthToken(holder.account, "cp", true);
				Log.e(DetailInfoFragment.TAG, "TokenExpiredException, retring 1 time", ex);
				holder.user = GoogleAppsSync.refreshUser(activity, holder.domain, holder.user,
						holder.account.name, apps, cp, null);
				if (holder.user != null)
				{
					GoogleAppsSync.syncAliases(activity, holder.account.name, holder.domain, holder.user.userName, apps, null, null);
					GoogleAppsSync.syncUserMemberships(activity, holder.account.name, holder.domain, holder.user.userName, apps, null, null);
				}
			}
		}
		catch (OperationCanceledException ex)
		{ // the token request was cancelled, nothing to report
		}
		catch (HttpResponseException ex)
		{
			// A 403 gets a fixed message through logError instead of the exception's own text.
			if (ex.getStatusCode() == 403)
			{
				Utils.logError(activity, DetailInfoFragment.TAG, "Can't retrieve information about this user", true);
			}
			else
			{
				Utils.showError(activity, DetailInfoFragment.TAG, ex, true);
			}
		}
		catch (Exception ex)
		{
			Utils.showError(activity, DetailInfoFragment.TAG, ex, true);
		}
		return null;
	}
	
	protected void finishLoading(Void result)
	{
		// Runs on the main thread once the work ends; clearing the flag lets the adapter stop
		// showing progress.
		holder.loading.set(false);
		holder.adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCancelled()
	{
		// Cancelling, as onReset in the loader does, must also clear the flag, or the list would
		// stay in its loading state.
		holder.loading.set(false);
		holder.adapter.notifyDataSetChanged();
		super.onCancelled();
	}

}
