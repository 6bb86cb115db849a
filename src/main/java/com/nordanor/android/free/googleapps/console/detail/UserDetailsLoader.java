/*
 * Loads one user's details into a single Cursor off the main thread and hands it to the hosting
 * fragment. It also starts a network refresh when a result is delivered while started and no
 * refresh task is recorded on the host. buildCursor looks up the user, then joins the user row, a
 * "Nicknames" header, the aliases, a "Groups" header and the memberships into one merged cursor.
 * Each query cursor registers the loader's observer, so a provider change reloads the data. The
 * loader shares host.user, host.loadTask and host.loading with UserDetailsTask; setCursor and
 * onReset own cursor closing and task cancelling.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;

import com.nordanor.android.free.googleapps.console.MergedSectionCursor;
import com.nordanor.android.free.googleapps.console.SingleRowCursor;
import com.nordanor.android.free.googleapps.console.contentproviders.AliasColumns;
import com.nordanor.android.free.googleapps.console.contentproviders.AliasesContract;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.contentproviders.MembersContract;
import com.nordanor.android.free.googleapps.console.contentproviders.UserFullColumns;
import com.nordanor.android.free.googleapps.console.contentproviders.UsersContract;

class UserDetailsLoader extends AsyncTaskLoader
{
	
	/**
	 * The cursor currently delivered to the host, owned by this loader. setCursor closes it when a
	 * new one replaces it, and onReset closes it.
	 */
	Cursor cursor;
	final DetailInfoFragment host;
	final FragmentActivity context;
	final QueryParams queryParams;
	final AccountManager accountManager;
	/**
	 * On a content change this observer makes the loader reload if it is started, or marks the
	 * change so that onStartLoading picks it up through takeContentChanged.
	 */
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	
	/**
	 * application goes to the base loader; context, the activity, is used for the queries and
	 * passed to the refresh task.
	 */
	UserDetailsLoader(DetailInfoFragment host, Context application, FragmentActivity context, QueryParams queryParams, AccountManager accountManager)
	{
		super(application);
		this.host = host;
		this.context = context;
		this.queryParams = queryParams;
		this.accountManager = accountManager;
	}

	@Override
	public void onCanceled(Object data)
	{
		// A cancelled result is never delivered, so its cursor is closed here instead.
		closeCursor((Cursor) data);
	}

	@Override
	public void deliverResult(Object data)
	{
		// Background results and redeliveries both pass through setCursor, so cursor replacement
		// and closing stay in one place.
		setCursor((Cursor) data);
	}

	@Override
	public Object loadInBackground()
	{
		return buildCursor();
	}

	public Cursor buildCursor()
	{
		// The user lookup also sets host.user, which setCursor later reads to decide
		// whether a network refresh can start.
		host.user = GoogleAppsSync.queryUser(context, queryParams.domain, queryParams.selection, queryParams.selectionArgs, null, null);
		Cursor cursor; 
		ContentResolver cr = context.getContentResolver();
		// Without a user or a userName there is nothing to query by, so a one-row placeholder
		// cursor is returned instead.
		if (host.user != null && host.user.userName != null)
		{
			String[] args = { host.user.userName };
			Cursor cursorAliases = cr.query(AliasesContract.CONTENT_URI, AliasColumns.PROJECTION,
					"username=? ", args,
					"useralias asc");
			// A change to any of the three tables, such as the rows UserDetailsTask writes during
			// a sync, reloads the whole merged cursor.
			cursorAliases.registerContentObserver(observer);

			Cursor cursorUser = cr.query(UsersContract.CONTENT_URI, UserFullColumns.PROJECTION,
					"username=? ", args, null);
			cursorUser.registerContentObserver(observer);

			Cursor cursorMemberships = cr.query(MembersContract.CONTENT_URI, new String[] {
					"_id", "memberid", "email" }, "memberid=? ", args, "email asc");
			cursorMemberships.registerContentObserver(observer);

			// The order of the array sets the list layout: the user row, then the Nicknames header
			// and the aliases, then the Groups header and the memberships.
			@SuppressWarnings("deprecation")
			MergedSectionCursor mc = new MergedSectionCursor(new Cursor[] {
					cursorUser, new SingleRowCursor("Nicknames"), cursorAliases,
					new SingleRowCursor("Groups"), cursorMemberships });
			cursor = mc;
		}
		else
		{
			// The _id and NAME columns give the list one message row when the user lookup fails.
			MatrixCursor mc = new MatrixCursor(new String[] { "_id", "NAME" });
			mc.addRow(new Object[] { 0, "Can't get user details" });
			cursor = mc;
		}
		return cursor;
	}

	public void setCursor(Cursor cursor)
	{
		// After a reset nobody will take the result, so it is closed at once.
		if (isReset())
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		else
		{
			Cursor old = this.cursor;
			this.cursor = cursor;
			if (isStarted())
			{
				// The loading flag is set and the adapter notified before the task starts, so
				// progress shows at once; the task's parameters are the activity first, then the
				// AccountManager.
				if (host.loadTask == null && host.user != null && host.user.userName != null && GoogleAppsSync.isNetworkAvailable(context))
				{
					host.loading.set(true);
					host.adapter.notifyDataSetChanged();
					host.loadTask = new UserDetailsTask(host).execute(context, accountManager);
				}
				super.deliverResult(cursor);
			}
			// Skipped when the same cursor is delivered again, as from onStartLoading(), so a cursor is never
			// closed while in use.
			if (old != null && old != cursor && !old.isClosed()) old.close();
		}
	}

	@Override
	protected void onStartLoading()
	{
		if (cursor != null)
		{
			setCursor(cursor);
		}
		// Reloads if content changed while stopped or if nothing is cached yet; otherwise the
		// redelivered cursor is enough.
		if (takeContentChanged() || cursor == null)
		{
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
	}

	public void closeCursor(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed()) cursor.close();
	}

	@Override
	protected void onReset()
	{
		super.onReset();
	    // Cancels any running load, then closes and drops the cursor, then cancels the host's
	    // refresh task so it stops touching the host after reset.
	    onStopLoading();
	    if (cursor != null && !cursor.isClosed()) cursor.close();
	    cursor = null;
	    if (host.loadTask != null)
	    {
	    	host.loadTask.cancel(true);
	    	host.loadTask = null;
	    }
	}

}
