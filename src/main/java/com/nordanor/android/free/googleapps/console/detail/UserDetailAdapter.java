/*
 * Binds the user-detail cursor to list rows of four kinds. Position 0 is a full user card. Other
 * rows are plain text, or section headers where a MergedSectionCursor starts a section, and a
 * trailing progress row is added while the owning fragment's loading flag is set. getCount and
 * getItemViewType both read that shared flag, so each change to it must be followed by
 * notifyDataSetChanged. A MatrixCursor is shown entirely as text rows. The user card shows the
 * name, username, photo and three flags; long-pressing the visible icon of a flag opens a
 * paid-feature prompt.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.MergedSectionCursor;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.ui.SimpleViewHolder;

class UserDetailAdapter extends CursorAdapter
    {
        /**
         * The cursor may be null; the fragment swaps real cursors in later.
         */
        UserDetailAdapter(DetailInfoFragment fragment, Context context, Cursor databaseCursor, boolean autoRequery, FragmentActivity activity)
          {
            super (context, databaseCursor, autoRequery);
            this.fragment = fragment;
            this.activity = activity;
          }

        @Override
        public int getCount() 
          {
            // one extra row for the progress item while loading
            return (fragment.loading.get() ? super.getCount() + 1 : super.getCount ());
          }
        
        @Override
        public int getViewTypeCount()
          {
            // Android needs every getItemViewType result in [0, getViewTypeCount), so this must
            // stay one above the largest ROW_ value.
            return (ROW_COUNT);
          }

        @Override
        public int getItemViewType(int position) 
          {
            // Checks run in a fixed order: a MatrixCursor makes every row text, then the loading
            // row, then position 0, then section starts. Example: with loading set and 5 cursor
            // rows, getCount is 6, and position 5 is ROW_LOADING.
            int result;
            Cursor cursor = getCursor();
            if(cursor instanceof MatrixCursor)
              result = ROW_TEXT;
            else if(fragment.loading.get() && position == getCount() - 1)
              result = ROW_LOADING;
            else if(position == 0)
              result = ROW_DETAIL;
            else if(cursor == null || !(cursor instanceof MergedSectionCursor) || !((MergedSectionCursor)cursor).isSectionStart(position))
              result = ROW_TEXT;
            else
              result = ROW_GROUPHEADER;
            return(result);
          }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
          {
            View view;
            // The loading row has no cursor row behind it; super.getView moves the cursor to the
            // position and would throw for it, so it is bypassed.
            if(fragment.loading.get() && position >= getCount() - 1) 
              {
                // With a null cursor, newView computes position as the last row, which resolves to
                // ROW_LOADING.
                view = convertView ==  null ? newView(activity, null, parent) : convertView;
              } 
            else
              view = super.getView(position, convertView, parent);
            return(view );
          }
              
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) 
          {
            View view = null;
            // With a cursor, CursorAdapter has already moved it to the row being built, so its
            // position picks the type.
            int position = cursor != null ? cursor.getPosition() : getCount() - 1;
            int viewType = getItemViewType(position);
            SimpleViewHolder viewHolder = new SimpleViewHolder();
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            switch (viewType) 
              {
                case ROW_DETAIL:
                    {
                      UserDetailViewHolder userDetail = new UserDetailViewHolder();
                      view = layoutInflater.inflate(R.layout.user_full_detail_item, null);
                      userDetail.icon = (ImageView) view.findViewById(R.id.icon);
                      userDetail.usernameField = (TextView)view.findViewById(R.id.userDetailsUsernameField);
                      userDetail.nameField = (TextView)view.findViewById(R.id.userDetailsNameField);
                      // All three flag lines use the same child ids, so each lookup is scoped to
                      // its own line view.
                      View line = view.findViewById(R.id.userSuspendLine);
                      userDetail.suspendChecked = (ImageView)line.findViewById(R.id.lineChecked);
                      userDetail.suspendUnchecked = (ImageView)line.findViewById(R.id.lineUnchecked);
                      userDetail.suspendText = (TextView)line.findViewById(R.id.lineText);
                      line = view.findViewById(R.id.passwordChangeLine);
                      userDetail.passwordChecked = (ImageView)line.findViewById(R.id.lineChecked);
                      userDetail.passwordUnchecked = (ImageView)line.findViewById(R.id.lineUnchecked);
                      userDetail.passwordText = (TextView)line.findViewById(R.id.lineText);
                      line = view.findViewById(R.id.userAdminLine);
                      userDetail.adminChecked = (ImageView)line.findViewById(R.id.lineChecked);
                      userDetail.adminUnchecked = (ImageView)line.findViewById(R.id.lineUnchecked);
                      userDetail.adminText = (TextView)line.findViewById(R.id.lineText);
                      // bindView reads this tag back and casts it to UserDetailViewHolder for row
                      // 0.
                      view.setTag(userDetail);
                    }
                    break;
                    
                case ROW_TEXT:
                    view = layoutInflater.inflate(R.layout.text_item, null);
                    viewHolder.text = (TextView) view.findViewById(R.id.itemDescription);
                    view.setTag(viewHolder);
                    break;
                    
                case ROW_GROUPHEADER:
                    view = layoutInflater.inflate(R.layout.list_separator, null);
                    // The separator layout's root view is itself the TextView.
                    viewHolder.text = (TextView) view;
                    view.setTag(viewHolder);
                    break;
                    
                case ROW_LOADING:
                    view = layoutInflater.inflate(R.layout.progress_item, null);
                    // Only the throbber is kept; bindView is never called for the loading row.
                    viewHolder.throbber = view.findViewById(R.id.throbber);
                    view.setTag(viewHolder);
                    break;
              }
            return(view);
          }

        @Override
        public boolean areAllItemsEnabled() 
          {
            // Returning false makes the list ask isEnabled for each row.
            return(false);
          }

        @Override
        public boolean isEnabled(int position) 
          {
            // Returns true only when the cursor is a MergedSectionCursor and isRowAt(position,
            // ROW_GROUPHEADER) is true; a null or other cursor disables every row, including the
            // loading row.
            Cursor cursor = getCursor();
            boolean enabled = true;
                    if(cursor == null || !(cursor instanceof MergedSectionCursor) || !((MergedSectionCursor)cursor).isRowAt(position, ROW_GROUPHEADER))
                        enabled = false;
                    return enabled;
          }
        
        @Override
        public void bindView(View view, Context context, Cursor cursor)
          {
            // Column choice depends on the row: MatrixCursor rows and section starts show column
            // 1, other plain rows show column 2, and row 0 of any other cursor fills the detail
            // card.
            SimpleViewHolder viewHolder = (SimpleViewHolder) view.getTag();
            Resources resources = fragment.getResources ();
            int position = cursor.getPosition();
            if (cursor instanceof MatrixCursor)
              {
                viewHolder.text.setText(cursor.getString(1));
              }
            else if (position == 0 && viewHolder != null)
              {
                      // Holds only if newView created the detail layout for row 0, which does not happen
                      // for a MatrixCursor handled above.
                      UserDetailViewHolder userViewHolder = (UserDetailViewHolder)viewHolder;
                      // Detail columns are read by index: 2 username, 3 first name, 4 last name, 9
                      // admin, 10 suspended, 11 change password, 15 photo blob; the loader's
                      // cursor must keep this order.
                      String firstName = cursor.getString(3);
                      String lastName = cursor.getString(4);
                      // Missing parts become empty, so first name "Ana" with a null last name
                      // gives "Ana " with a trailing space.
                      userViewHolder.nameField.setText((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName));
                      userViewHolder.usernameField.setText(cursor.getString(2));
                      byte[] photoArray = cursor.getBlob(15);
                      // A null or empty blob falls back to the stock contact icon, which is
                      // centered instead of fitted.
                      if(photoArray != null && photoArray.length > 0)
                        {
                          Bitmap bitmap = BitmapFactory.decodeByteArray(photoArray, 0, photoArray.length);
                          userViewHolder.icon.setImageBitmap(bitmap);
                          userViewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                      else
                        {
                          userViewHolder.icon.setImageResource(R.drawable.ic_contacts_holo_dark);
                          userViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER);
                        }
                      userViewHolder.adminText.setText(resources.getText(R.string.isAdministrator));
                      userViewHolder.suspendText.setText(resources.getText(R.string.isSuspended));
                      userViewHolder.passwordText.setText(resources.getText(R.string.shouldChangePassword));
                          
                      // Only the value 1 counts as set; any other value shows the unchecked icon.
                      int isAdmin = cursor.getInt(9);
                      if(isAdmin == 1)
                        {
                          userViewHolder.adminUnchecked.setVisibility(View.GONE);
                          userViewHolder.adminChecked.setVisibility(View.VISIBLE);
                          // Rows are recycled, so the hidden icon may still carry an earlier
                          // listener; turning off its long click leaves only the visible icon
                          // responding.
                          userViewHolder.adminUnchecked.setLongClickable(false);
                          userViewHolder.adminChecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isAdmin", null));
                        }
                      else
                        {
                          userViewHolder.adminUnchecked.setVisibility(View.VISIBLE);
                          userViewHolder.adminChecked.setVisibility(View.GONE);
                          userViewHolder.adminChecked.setLongClickable(false);
                          userViewHolder.adminUnchecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isAdmin", null));
                        }

                      int changePassword = cursor.getInt(11);
                      if(changePassword == 1)
                        {
                          userViewHolder.passwordUnchecked.setVisibility(View.GONE);
                          userViewHolder.passwordChecked.setVisibility(View.VISIBLE);
                          userViewHolder.passwordUnchecked.setLongClickable(false);
                          // The last argument is the value offered: a checked flag offers false
                          // and an unchecked flag true; the admin flag passes null in both states.
                          userViewHolder.passwordChecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isChangePasswordAtNextLogin", false));
                        }
                      else
                        {
                          userViewHolder.passwordUnchecked.setVisibility(View.VISIBLE);
                          userViewHolder.passwordChecked.setVisibility(View.GONE);
                          userViewHolder.passwordChecked.setLongClickable(false);
                          userViewHolder.passwordUnchecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isChangePasswordAtNextLogin", true));
                        }
                      
                      int isSuspended = cursor.getInt(10);
                      if(isSuspended == 1)
                        {
                          userViewHolder.suspendUnchecked.setVisibility(View.GONE);
                          userViewHolder.suspendChecked.setVisibility(View.VISIBLE);
                          userViewHolder.suspendUnchecked.setLongClickable(false);
                          userViewHolder.suspendChecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isSuspended", false));
                        }
                      else
                        {
                          userViewHolder.suspendUnchecked.setVisibility(View.VISIBLE);
                          userViewHolder.suspendChecked.setVisibility(View.GONE);
                          userViewHolder.suspendChecked.setLongClickable(false);
                          userViewHolder.suspendUnchecked.setOnLongClickListener(new PaidFeatureLongClickListener(fragment, "isSuspended", true));
                        }
              }
            else if (cursor != null && cursor instanceof MergedSectionCursor && viewHolder != null && ((MergedSectionCursor) cursor).isSectionStart(position)) 
              viewHolder.text.setText(cursor.getString(1));
            else 
              viewHolder.text.setText(cursor.getString(2));
          }
        
        // view types
        static final int ROW_DETAIL      = 0;
        static final int ROW_TEXT        = 1;
        static final int ROW_GROUPHEADER = 2;
        static final int ROW_LOADING     = 3;
        /**
         * Number of view types, returned by getViewTypeCount.
         */
        static final int ROW_COUNT       = 4;

        /**
         * Gives access to the shared loading flag and to resources; also passed to each
         * paid-feature long-click listener.
         */
        final DetailInfoFragment fragment;
        /**
         * Provides the layout inflater and serves as context when the loading row is built.
         */
        final FragmentActivity activity;
          
    }
