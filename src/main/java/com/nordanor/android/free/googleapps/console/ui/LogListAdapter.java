/*
 * Binds admin-log rows from the activities cursor and, while a sync is running, adds one progress
 * row after them. Row layout and type choice depend on the shared BaseListFragment.syncInProgress
 * flag, which getCount, getItemViewType and getView all read. A row whose state column equals 2 is
 * drawn as a "more log available" marker. Binding such a row while no sync runs requests a sync
 * that continues from that row's token, so reaching the end of the list loads further entries.
 * Event text and names are formatted by DetailInfoManager using the string arrays the fragment
 * loaded.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.detail.DetailInfoManager;

import java.util.Date;

class LogListAdapter extends CursorAdapter {

    final LogListFragment fragment;
    final FragmentActivity activity;
    
    LogListAdapter(LogListFragment fragment, final Context context, final Cursor cursor, final boolean autoRequery, final FragmentActivity activity) {
        super(context, cursor, autoRequery);
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Number of rows added after the cursor rows while a sync is running.
     */
    private static final int PROGRESS_ROW_COUNT = 1;

    @Override
    public int getCount() {
        // Example: 20 cursor rows during a sync give 21, and position 20 is the progress row.
        int result = super.getCount();
        if (BaseListFragment.syncInProgress.get()) {
            result += PROGRESS_ROW_COUNT;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        // Positions at or after getCount() - 1 count as the progress row (type 1) only while
        // syncing; every other position is type 0.
        if (BaseListFragment.syncInProgress.get() && position >= (getCount() - PROGRESS_ROW_COUNT)) {
            itemViewType = 1;
        }
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = null;
        // The progress row has no cursor row behind it, so it is built here rather than by
        // super.getView, which would try to move the cursor to that position.
        if (BaseListFragment.syncInProgress.get() && position >= (getCount() - PROGRESS_ROW_COUNT)) {
            item = convertView;
            if (item == null) {
                // With a null cursor, newView falls back to position getCount() - 1, which
                // getItemViewType maps to the progress type.
                item = newView(activity, null, parent);
            }
        } else {
            item = super.getView(position, convertView, parent);
        }
        return item;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // This default applies only when getView passes a null cursor; rows built by the
        // superclass take their type from the cursor's position.
        int position = getCount() - PROGRESS_ROW_COUNT;
        if (cursor != null) {
            position = cursor.getPosition();
        }
        
        final int itemViewType = getItemViewType(position);
        final LogViewHolder holder = new LogViewHolder();
        final LayoutInflater inflater = activity.getLayoutInflater();
        View item = null;

        switch (itemViewType) {
            case 0: {
                item = inflater.inflate(R.layout.adminlog_item, parent, false);
                holder.secondLine = (TextView) item.findViewById(R.id.secondLine);
                holder.thirdLine = (TextView) item.findViewById(R.id.thirdLine);
                holder.eventDate = (TextView) item.findViewById(R.id.eventDate);
                holder.eventName = (TextView) item.findViewById(R.id.eventName);
                break;
            }
            case 1: {
                // Inflated without a parent, so the progress row gets no layout params from the
                // list.
                item = inflater.inflate(R.layout.progress_item, null);
                holder.progress = item.findViewById(R.id.throbber);
                break;
            }
        }
        // Both types carry a LogViewHolder; progress rows leave the text fields null, which
        // bindView uses to skip them.
        item.setTag(holder);
        return item;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        LogViewHolder holder = (LogViewHolder) view.getTag();
        // secondLine is null on progress views, so only event rows are filled.
        if (holder != null && holder.secondLine != null) {
            // Column 1 is _currentstate in the fragment's projection; rows with value 2 get only
            // the "more log available" text and blank fields.
            if (cursor.getInt(1) == 2) {
                holder.eventName.setText("");
                holder.eventDate.setText("");
                holder.secondLine.setText(R.string.more_log_available);
                holder.thirdLine.setText("");
            } else {
                // Column indexes follow LogListFragment's projection: 4 adminemail, 5 ip, 9 name,
                // 7 eventparams and 3 actiondate.
                String actorEmail = cursor.getString(4);
                String actorIP = cursor.getString(5);
                DetailInfoManager.setByFromText(holder.thirdLine, actorEmail, actorIP);
                // Get eventname
                String eventName = cursor.getString(9);
                // Prepare parse of event data
                String eventData=cursor.getString(7);
              
                /* Put event data */
                DetailInfoManager.setEventText(holder.secondLine, eventName, eventData, null, 
                        fragment.eventNameValues, fragment.eventParamsFormats);
                /* Put event name */
                DetailInfoManager.setFormattedText(holder.eventName, eventName, 
                        fragment.eventNameValues, fragment.eventNameEntries);
                /* Put date */
                holder.eventDate.setText(formatDate(cursor.getLong(3)));
            }
        }
        // Skipping the request while a sync runs keeps repeated binds of the marker row from
        // starting more syncs.
        if (!BaseListFragment.syncInProgress.get()
                && cursor.getInt(1) == 2) {
            if (LogListFragment.debugLogging) {
                Log.d("free.GoogleAppsLogListFragment", "HEY I FOUND IT: "+cursor.getString(8));
            }
            Bundle bundle = new Bundle();
            // Column 6 of the projection is handed on as the continuation token for the next sync.
            bundle.putString("com.nordanor.android.free.googleapps.loadFromLogContinuationToken", cursor.getString(6));
            // The bundle is new, so the read yields 0 and 0|4 stores 4, the same value
            // LogListFragment.getSyncDataType returns.
            bundle.putInt("com.nordanor.android.free.googleapps.datatosync", bundle.getInt("com.nordanor.android.free.googleapps.datatosync", 0)|4);
            BaseListFragment.requestSync(activity, fragment.account, fragment.domain, bundle, false);
        }
    }

    private CharSequence formatDate(long millis) {
        // Example: a time of 14:07 on 5 March renders as "05/03 14:07".
        return DateFormat.format("dd/MM k:mm", new Date(millis));
    }
    
}
