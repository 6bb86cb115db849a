/*
 * Single aggregate column: the earliest actiondate among matched log rows, read as actiondate_min.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface OldestLogColumns {

	public static final String PROJECTION[] = {"min(actiondate) as actiondate_min"} ;
}
