/*
 * Exposes the content URI for log event rows; column constants come through the inherited
 * ConsoleColumns interface.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.net.Uri;

import com.nordanor.android.free.googleapps.console.ConsoleColumns;

public final class ActivitiesContract implements ConsoleColumns {
    public static final Uri CONTENT_URI = Uri.parse ("content://com.example.android.free.googleapps/logevents");
}
