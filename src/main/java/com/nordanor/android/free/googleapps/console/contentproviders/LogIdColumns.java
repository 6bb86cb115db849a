/*
 * Package-private projection of a full log row, from _id through entryid, including eventparams
 * and the state columns.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface LogIdColumns {

	public static final String PROJECTION[] = {"_id", "domain", "actiondate", "adminemail", "ip", "type", "eventparams", "_currentstate", "_responsecode",
                                                    "name", "entryid"} ;
}
