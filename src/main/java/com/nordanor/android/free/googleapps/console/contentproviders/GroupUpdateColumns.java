/*
 * Holds the same columns as the first nine of GroupFullColumns, without the group settings
 * columns.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface GroupUpdateColumns {

	public static final String PROJECTION[] = {"_id", "domain", "email", "name", "mailpermission", "preset", "description", "_currentstate", "_responsecode"} ;
}
