package com.nordanor.android.free.googleapps.console.contentproviders;

import android.net.Uri;

import com.nordanor.android.free.googleapps.console.ConsoleColumns;

/**
 * AliasesContract defines the Contract for accessing data in the table of Google Apps aliases
 * <p><b>Access this via ContentProvider Methods</b></p>
 */

	@SuppressWarnings("all")
    public final class AliasesContract implements  ConsoleColumns{
	
	/**
	 * Uri for alias content
	 */
    public static final Uri CONTENT_URI = 
    		Uri.parse("content://com.example.android.free.googleapps/aliases");
    

}
