/*
 * Two filter kinds; LogEventField pairs each one with a log column.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public enum EventFilterType {
	
	ALL_EVENTNAMES,
	ALL_ACTORS
	
} ;
