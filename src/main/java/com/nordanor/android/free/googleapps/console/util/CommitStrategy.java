/*
 * Saves SharedPreferences edits with commit(), which blocks until the write finishes.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.content.SharedPreferences;

public class CommitStrategy implements EditorStrategy
{
	public void commitEditor(SharedPreferences.Editor editor)
	{
		editor.commit();
	}
}
