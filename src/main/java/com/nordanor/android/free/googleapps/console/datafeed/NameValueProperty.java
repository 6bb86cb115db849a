/*
 * Read access to named string values, their count and their names.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import java.util.List;

public interface NameValueProperty {
	public String get (String key);
	public int getPropertyCount ();
	public List<String> getAllPropertyNames ();
}
