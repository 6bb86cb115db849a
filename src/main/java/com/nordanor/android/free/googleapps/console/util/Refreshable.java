/*
 * A one-method interface for objects that can be told to refresh.
 */
package com.nordanor.android.free.googleapps.console.util;

public interface Refreshable
{
	public void refresh();
}
