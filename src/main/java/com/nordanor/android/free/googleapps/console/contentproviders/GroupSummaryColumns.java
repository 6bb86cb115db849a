/*
 * Minimal package-private group projection: only _id and email.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface GroupSummaryColumns {

	public static final String PROJECTION[] = {"_id", "email"} ;
}
