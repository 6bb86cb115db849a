/*
 * Single aggregate column: the latest actiondate among matched log rows, read as actiondate_max.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface NewestLogColumns {

	public static final String PROJECTION[] = {"max(actiondate) as actiondate_max"} ;
}
