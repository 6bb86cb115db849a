package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.nordanor.android.free.googleapps.console.AccountAwareFragment;
import com.nordanor.android.free.googleapps.console.DetailHost;
import com.nordanor.android.free.googleapps.console.MergedSectionCursor;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.SingleRowCursor;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupsContract;
import com.nordanor.android.free.googleapps.console.contentproviders.MembersContract;
import com.nordanor.android.free.googleapps.console.datafeed.NameValueMatrixCursor;
import com.nordanor.android.free.googleapps.console.ui.AccountListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One group: its settings, then a "Members" section; refreshed from the server by GroupUpdateTask.
 * A member opens that user.
 */
public class GroupDetailFragment extends SherlockListFragment implements LoaderCallbacks<Cursor>, AccountListener, AccountAwareFragment {

	final static String TAG = GroupDetailFragment.class.getName();

	private DetailHost navigationListener;
	private Uri sourceUri;
	Account account;
	GroupRecord group;
	CursorAdapter adapter;
	/** While true the adapter appends a progress row. */
	final AtomicBoolean loading = new AtomicBoolean(false);
	/**
	 * Set when an update starts and cleared only in onPause, so each resume starts at most one
	 * update even though the loader reloads after it.
	 */
	AsyncTask loadTask;

	@Override
	public void onAccountChanged(Uri sourceUri, Account account) {
		this.sourceUri = sourceUri;
		this.account = account;
		// Only restarts while resumed; otherwise onResume restarts the loader with the new uri.
		if (isResumed())
			getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment, so the adapter outlives view recreation and keeps its cursor.
		adapter = new GroupDetailAdapter(this, getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		setListAdapter(adapter);
		// The list stays hidden until the first load finishes.
		setListShown(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A restart, not an init, so a source or account changed while paused takes effect.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled AsyncTask never reaches onPostExecute, so finishUpdate will not clear the
		// flag; it is cleared here instead.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = null;
		loading.set(false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With no source uri set, no loader is created.
		return sourceUri == null ? null : new GroupLoader(this, DetailInfoManager.buildQueryParams(sourceUri));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		FragmentActivity activity = getActivity();
		// group was set by GroupLoader on its background thread just before this callback; an
		// update needs a group with an email, network and no task already started since the last
		// pause.
		if (loadTask == null && group != null && group.groupEmail != null && GoogleAppsSync.isNetworkAvailable(activity)) {
			loading.set(true);
			// Makes the adapter count the extra progress row.
			adapter.notifyDataSetChanged();
			loadTask = new GroupUpdateTask(this).execute(activity, AccountManager.get(activity), cursor,
					GoogleAppsSync.getDomainOfAccount(account));
		}
		// Animates only when the fragment is visible.
		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void setHost(DetailHost listener) {
		this.navigationListener = listener;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Cursor cursor = adapter.getCursor();
		// Only member rows open a user; column 1 is memberid from the members projection.
		if (navigationListener != null && cursor instanceof MergedSectionCursor && ((MergedSectionCursor) cursor).isRowAt(position, 1)) {
			cursor.moveToPosition(position);
			navigationListener.openDetail(Uri.parse("freegoogleapps://usernameInfo/"
					+ GoogleAppsSync.getDomainOfAccount(account) + "/" + cursor.getString(1)));
		}
	}

	/**
	 * The stored group as name/value rows with the labels of the group arrays, a "Members" header
	 * and the members from the usergroups table; reloads when either table changes.
	 */
	static class GroupLoader extends AsyncTaskLoader<Cursor> {

		final GroupDetailFragment fragment;
		final QueryParams params;
		final ForceLoadContentObserver observer = new ForceLoadContentObserver();

		GroupLoader(GroupDetailFragment fragment, QueryParams params) {
			super(fragment.getActivity());
			this.fragment = fragment;
			this.params = params;
		}

		@Override
		public Cursor loadInBackground() {
			Context context = getContext();
			// Written on the loader thread and read on the UI thread in onLoadFinished and by
			// GroupUpdateTask.
			fragment.group = GoogleAppsSync.queryGroup(context, params.selection, params.selectionArgs, null, null);
			Resources resources = context.getResources();
			TypedArray names = resources.obtainTypedArray(R.array.group_properties);
			TypedArray labels = resources.obtainTypedArray(R.array.group_properties_description);
			NameValueMatrixCursor settings = new NameValueMatrixCursor(fragment.group, names, labels);
			// Both arrays are recycled right after the cursor is built, so the cursor must not
			// read them later.
			names.recycle();
			labels.recycle();
			// Changes to the groups table reload this loader through the merged cursor's observer.
			settings.setNotificationUri(context.getContentResolver(), GroupsContract.CONTENT_URI);
			// String.valueOf turns a null groupEmail into the text "null", which matches no
			// member.
			Cursor members = context.getContentResolver().query(MembersContract.CONTENT_URI,
					new String[] { "_id", "memberid", "owner" }, "email=? ",
					new String[] { String.valueOf(fragment.group.groupEmail) }, "memberid asc");
			MergedSectionCursor cursor = new MergedSectionCursor(new Cursor[] { settings,
					new SingleRowCursor(context.getString(R.string.members)), members });
			// ForceLoadContentObserver reloads the loader when either part cursor reports a
			// change.
			cursor.registerContentObserver(observer);
			return cursor;
		}

		@Override
		protected void onStartLoading() {
			// No result is cached, so every start queries the store again.
			forceLoad();
		}
	}

	/**
	 * Setting rows, the section header, member rows and, while loading, a progress row.
	 */
	static class GroupDetailAdapter extends CursorAdapter {

		final GroupDetailFragment fragment;

		GroupDetailAdapter(GroupDetailFragment fragment, Context context) {
			// Auto-requery is off; fresh data arrives only through swapCursor from the loader.
			super(context, null, false);
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			// The progress row is one position past the last cursor row.
			return fragment.loading.get() ? super.getCount() + 1 : super.getCount();
		}

		@Override
		public int getViewTypeCount() {
			// 0 setting, 1 member, 2 section header, 3 progress row.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			MergedSectionCursor cursor = (MergedSectionCursor) getCursor();
			// Checked first because the cursor has no row at this position.
			if (fragment.loading.get() && position == getCount() - 1)
				return 3;
			if (cursor.isSectionStart(position))
				return 2;
			return cursor.isRowAt(position, 0) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Bypasses CursorAdapter.getView, which would try to move the cursor past its last
			// row.
			if (fragment.loading.get() && position == getCount() - 1)
				return convertView != null ? convertView
						: LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
			return super.getView(position, convertView, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Indexed by view types 0 to 2; type 3 is built in getView and never reaches newView.
			int[] layouts = { R.layout.domain_info_item, R.layout.text_item, R.layout.list_separator };
			return LayoutInflater.from(context).inflate(layouts[getItemViewType(cursor.getPosition())], parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Settings hold name and value in columns 1 and 2; headers and members have their text
			// in column 1.
			switch (getItemViewType(cursor.getPosition())) {
				case 0:
					((TextView) view.findViewById(R.id.propertyName)).setText(cursor.getString(1));
					((TextView) view.findViewById(R.id.propertyValue)).setText(cursor.getString(2));
					break;
				case 1:
					((TextView) view.findViewById(R.id.itemDescription)).setText(cursor.getString(1));
					break;
				default:
					((TextView) view).setText(cursor.getString(1));
			}
		}
	}
}
