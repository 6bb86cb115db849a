/*
 * Minimal package-private user projection: only _id and username.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface UserSummaryColumns {

	public static final String PROJECTION[] = {"_id", "username"} ;
}
