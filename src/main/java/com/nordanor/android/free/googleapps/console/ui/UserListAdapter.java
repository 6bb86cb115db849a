/*
 * Binds user rows showing username, full name and photo, and adds one progress row after them
 * while a sync runs. Row count, view type and view choice all read the shared
 * BaseListFragment.syncInProgress flag. A row whose state column equals 2 marks where more users
 * remain. Binding it while no sync runs requests a sync that starts from that row's username.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.R;

class UserListAdapter extends CursorAdapter {

    final UserListFragment fragment;
    final FragmentActivity activity;

    UserListAdapter(UserListFragment fragment, final Context context, final Cursor cursor, final boolean autoRequery, final FragmentActivity activity) {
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
        // Example: 50 users during a sync give 51, and position 50 is the throbber row.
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
        // Only the position after the last cursor row becomes type 1, and only while syncing.
        if (BaseListFragment.syncInProgress.get() && position >= (getCount() - PROGRESS_ROW_COUNT)) {
            itemViewType = 1;
        }
        return itemViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = null;
        // The progress row has no cursor row, so it must not reach super.getView, which would move
        // the cursor there.
        if (BaseListFragment.syncInProgress.get() && position >= (getCount() - PROGRESS_ROW_COUNT)) {
            item = convertView;
            if (item == null) {
                item = newView(activity, null, parent);
            }
        } else {
            item = super.getView(position, convertView, parent);
        }
        return item;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Used when getView passes a null cursor; it maps to the progress position and so to type
        // 1.
        int position = getCount() - PROGRESS_ROW_COUNT;
        if (cursor != null) {
            position = cursor.getPosition();
        }
        
        final int itemViewType = getItemViewType(position);
        final UserViewHolder holder = new UserViewHolder();
        final LayoutInflater inflater = activity.getLayoutInflater();
        View item = null;

        switch (itemViewType) {
            case 0: {
                item = inflater.inflate(R.layout.user_item, parent, false);
                holder.icon = (ImageView) item.findViewById(R.id.icon);
                holder.userName = (TextView) item.findViewById(R.id.userName);
                holder.secondLine = (TextView) item.findViewById(R.id.secondLine);
                break;
            }
            case 1: {
                // Inflated without a parent, so the progress row takes no layout params from the
                // list.
                item = inflater.inflate(R.layout.progress_item, null);
                holder.throbber = item.findViewById(R.id.throbber);
                break;
            }
        }
        item.setTag(holder);
        return item;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        UserViewHolder holder = (UserViewHolder) view.getTag();
        // userName is set only on the normal row type, so progress views are skipped.
        if (holder != null && holder.userName != null) {
            String first=cursor.getString(4);
            String last=cursor.getString(5);
            
            // Missing parts become empty strings, so a user with no first name shows a leading
            // space before the last name.
            holder.secondLine.setText(
                    (first==null ? "" : first)
                    +" "
                    +(last==null ? "" : last));
            // Column indexes follow UserListFragment's projection: 3 username, 4 firstname, 5
            // lastname, 6 user_photo.
            holder.userName.setText(cursor.getString(3));
            byte[] data=cursor.getBlob(6);
            // Only a non-empty photo blob is decoded; otherwise the default contacts icon is shown
            // centred and unscaled.
            if (data != null && data.length > 0) {
                Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
                holder.icon.setImageBitmap(image);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.icon.setImageResource(R.drawable.ic_contacts_holo_dark);
                holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
        // Requiring no running sync keeps repeated binds of the marker row from starting more
        // syncs.
        if (!BaseListFragment.syncInProgress.get()
                && cursor.getInt(1) == 2) {
            if (BaseListFragment.debug) {
                Log.d("free.GoogleAppsUsersListFragment", "HEY I FOUND IT: "+cursor.getString(3));
            }
            Bundle bundle = new Bundle();
            bundle.putString("com.nordanor.android.free.googleapps.loadFromUsername", cursor.getString(3));
            // The bundle is new, so the read yields 0 and 0|1 stores 1, the value
            // UserListFragment.getSyncDataType returns.
            bundle.putInt("com.nordanor.android.free.googleapps.datatosync", bundle.getInt("com.nordanor.android.free.googleapps.datatosync", 0)|1);
            BaseListFragment.requestSync(activity, fragment.account, fragment.domain, bundle, false);
        }
    }

}
