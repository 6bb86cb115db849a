/*
 * Package-private log projection of _id, _currentstate and entryid.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface LogColumns {

	public static final String PROJECTION[] = {"_id", "_currentstate", "entryid"} ;
}
