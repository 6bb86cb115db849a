/*
 * Shows one admin-log entry. onAccountChanged stores the source URI, and onResume (or an account
 * change while resumed) restarts loader 0. onCreateLoader then builds a CursorLoader from
 * DetailInfoManager.buildQueryParams for that URI. onLoadFinished reads the first row by column
 * index and fills the event name, event text, actor/address line and date. Because the query is
 * built from whatever sourceUri holds when the loader is created, the URI must be stored before
 * the restart for the right entry to load.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.accounts.Account;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nordanor.android.free.googleapps.console.AccountAwareFragment;
import com.nordanor.android.free.googleapps.console.DetailHost;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.ui.AccountListener;

import java.util.Date;

/**
 * One admin-log entry: its event, the event's text with its parameters, actor and address, date.
 */
public class LogDetailFragment extends SherlockFragment implements LoaderCallbacks<Cursor>, AccountListener, AccountAwareFragment {

	/**
	 * Written only by onAccountChanged. It is read each time the loader is created, so every
	 * restart queries the most recently received URI.
	 */
	private Uri sourceUri;

	@Override
	public void onAccountChanged(Uri sourceUri, Account account) {
		// The URI is stored before the restart so onCreateLoader builds the new query from it.
		// While the fragment is not resumed, the restart waits for onResume.
		this.sourceUri = sourceUri;
		if (isResumed())
			getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * The host is ignored; nothing in this fragment calls back into it.
	 */
	@Override
	public void setHost(DetailHost host) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.log_detail, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// restartLoader, rather than initLoader, discards any earlier loader 0, so every resume
		// queries again with the current sourceUri.
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The params bundle carries the content URI, projection, selection, selection arguments
		// and sort order.
		QueryParams params = DetailInfoManager.buildQueryParams(sourceUri);
		return new CursorLoader(getActivity(), params.uri, params.projection, params.selection,
				params.selectionArgs, params.sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		View view = getView();
		// Nothing is drawn when the view is gone or the cursor is empty. moveToFirst returns false
		// on an empty cursor, so the views keep their previous text.
		if (view == null || !cursor.moveToFirst())
			return;
		Resources resources = getResources();
		// The same event-name value array is passed with both the display-name array and the
		// parameter-format array. The raw name in column 7 is handed to both helpers.
		String[] names = resources.getStringArray(R.array.entryvalues_eventname_list_preference);
		String name = cursor.getString(7);
		DetailInfoManager.setFormattedText((TextView) view.findViewById(R.id.eventName), name, names,
				resources.getStringArray(R.array.entries_eventname_list_preference));
		// Column 5 is passed as the event's parameter text, with null in the fourth slot. The date
		// below comes from column 1, read as epoch milliseconds and shown as day/month/year with a
		// 24-hour time.
		DetailInfoManager.setEventText((TextView) view.findViewById(R.id.eventText), name, cursor.getString(5),
				null, names, resources.getStringArray(R.array.entries_eventparamsformat_list_preference));
		// Columns 2 and 3 are combined into the single by/from line.
		DetailInfoManager.setByFromText((TextView) view.findViewById(R.id.eventByFrom), cursor.getString(2), cursor.getString(3));
		((TextView) view.findViewById(R.id.eventDate)).setText(DateFormat.format("dd/MM/yyyy k:mm", new Date(cursor.getLong(1))));
	}

	/**
	 * Nothing needs releasing here, because the cursor is used only inside onLoadFinished and
	 * never stored.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
