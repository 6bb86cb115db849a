/*
 * Checked exception with no fields or message; only its type carries meaning.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

public class DataNotModifiedException extends Exception {	
}
