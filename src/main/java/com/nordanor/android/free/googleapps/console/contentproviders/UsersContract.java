package com.nordanor.android.free.googleapps.console.contentproviders;

import android.net.Uri;

import com.nordanor.android.free.googleapps.console.ConsoleColumns;

/**
 * UsersContract defines the Contract for accessing data in the table of Google Apps users
 * <p><b>Access this via ContentProvider Methods</b></p>
 */

	@SuppressWarnings("all")
    public final class UsersContract implements ConsoleColumns {
	/**
	 * Authority must match the one registered in AppDataProvider's UriMatcher; inserted row URIs
	 * are built from this base.
	 */
	public static final Uri	CONTENT_URI	= 
			Uri.parse("content://com.example.android.free.googleapps/users");

}
