/*
 * Abstracts how a SharedPreferences editor's pending changes are saved.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.content.SharedPreferences;

public interface EditorStrategy
{
	void commitEditor(SharedPreferences.Editor editor);
}
