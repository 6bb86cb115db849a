/*
 * Saves SharedPreferences edits with apply(), which returns before the write reaches disk.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

public class ApplyStrategy extends CommitStrategy
{
	@SuppressLint("NewApi")
	public void commitEditor(SharedPreferences.Editor editor)
	{
		editor.apply();
	}
}
