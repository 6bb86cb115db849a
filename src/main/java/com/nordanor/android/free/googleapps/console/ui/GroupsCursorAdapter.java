/*
 * Cursor adapter for the groups list that appends one extra progress row at the end while a sync
 * is in progress. Row type 0 is a group from the cursor; type 1 is the progress row, which matches
 * GroupsListFragment's progress view type. getCount, getItemViewType, getView and newView all read
 * the shared syncInProgress flag, so notifyDataSetChanged is needed after it changes.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.R;

class GroupsCursorAdapter extends CursorAdapter {
    final GroupsListFragment fragment;
	final Activity activity;
    
    GroupsCursorAdapter(GroupsListFragment groupsListFragment, Context context, Cursor c,
                 boolean autoRequery, Activity activity) {
         super(context, c, autoRequery);
         this.fragment = groupsListFragment;
         this.activity = activity;
     }

    @Override
    public int getCount() {
        // Example: 3 groups with a sync running gives 4 rows.
        if (BaseListFragment.syncInProgress.get()) {
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
      if (BaseListFragment.syncInProgress.get()) {
        // With 4 rows, positions 0 to 2 are type 0 and position 3 is type 1.
        if (position >= getCount() - 1) {
          return 1;
        } else {
          return 0;
        }
      } else {
        return 0;
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (BaseListFragment.syncInProgress.get()) {
            // The progress row has no cursor row behind it, so it skips super.getView, which would
            // try to move the cursor to that position and fail. A recycled convertView is reused
            // because the list recycles views only within the same view type.
            if (position >= getCount() - 1) {
              if (convertView == null)
                convertView = newView(activity, null, parent);
              return convertView;
            } else {
              return super.getView(position, convertView, parent);
            }
          } else {
            return super.getView(position, convertView, parent);
          }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With no cursor, the last position is used, which gives the progress type while a sync
        // runs.
        int position = getCount()-1;
    	if (cursor != null) {
    		position = cursor.getPosition();
    	}
        int type = getItemViewType(position);
        final LayoutInflater inflater = activity.getLayoutInflater();
        View v = null;
        GroupViewHolder holder = new GroupViewHolder();
        switch (type) {
        case 0:
            v = inflater.inflate(R.layout.appsgroup_item, parent, false);
            holder.groupName = (TextView) v.findViewById(R.id.groupName);
            holder.secondLine = (TextView) v.findViewById(R.id.groupSecondLine);
            
            break;
        case 1:
            // Inflated without a parent, so the progress row has no layout params from the list.
            v = inflater.inflate(R.layout.progress_item, null);
            holder.throbber = v.findViewById(R.id.throbber);
            break;
        }     
        v.setTag(holder);
        return v;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) { 
        GroupViewHolder holder = (GroupViewHolder)view.getTag();
        // Progress rows have no groupName, so only group rows are filled in.
        if (holder == null) return;
        if (holder.groupName != null) {
            // Column 5 is description and column 3 is email in GroupsListFragment's projection; a
            // null description shows as empty text.
            String description = cursor.getString(5);
            holder.secondLine.setText(description == null ? "" : description);    
            holder.groupName.setText(cursor.getString(3));
        }
    }

}
