/*
 * Binds a cursor of domain properties to rows that each show a property name and its value. Each
 * row is inflated once and keeps a SimpleViewHolder as its tag, so rebinding reuses the found
 * TextViews. Every row reports itself disabled, so the list can only be read, not selected or
 * clicked.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.R;

class DomainInfoListAdapter extends CursorAdapter {

    final DomainInfoListFragment fragment;
    final FragmentActivity activity;

    DomainInfoListAdapter(DomainInfoListFragment fragment, final Context context, final Cursor cursor, final boolean autoRequery, final FragmentActivity activity) {
        super(context, cursor, autoRequery);
        this.fragment = fragment;
        this.activity = activity;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final SimpleViewHolder holder = new SimpleViewHolder();
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Passing the parent with attachToRoot false gives the row the list's layout params
        // without adding it, since the list adds rows itself.
        View item = inflater.inflate(R.layout.domain_info_item, parent, false);

        holder.propertyName = (TextView) item.findViewById(R.id.propertyName);
        holder.propertyValue = (TextView) item.findViewById(R.id.propertyValue);
        item.setTag(holder);
        return item;
    }
    
    
    
    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false for every position, this makes no row selectable
        // or clickable.
        return false; 
    }

    @Override
    public boolean isEnabled(int position) {
        return false; 
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SimpleViewHolder holder = (SimpleViewHolder) view.getTag();
        // Views whose tag lacks a propertyName are skipped, so only rows built by newView are
        // filled.
        if (holder != null && holder.propertyName != null) {
            // Column 2 holds the value and column 1 the name shown above it.
            holder.propertyValue.setText(cursor.getString(2));
            holder.propertyName.setText(cursor.getString(1));
        }
    }
    
}
