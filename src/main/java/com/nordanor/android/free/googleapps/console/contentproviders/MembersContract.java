/*
 * Exposes the content URI for user-group membership rows; column constants come through the
 * inherited ConsoleColumns interface.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.net.Uri;

import com.nordanor.android.free.googleapps.console.ConsoleColumns;

public final class MembersContract implements ConsoleColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.example.android.free.googleapps/usergroups");
}
