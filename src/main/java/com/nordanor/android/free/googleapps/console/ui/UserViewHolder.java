/*
 * Caches one user row's views, or only the throbber of the progress row, so binding skips repeated
 * findViewById lookups.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder {
    public ImageView icon;
    public TextView secondLine;
    public TextView userName;
    public View throbber;
    
    UserViewHolder() {
    }
    
    
}
