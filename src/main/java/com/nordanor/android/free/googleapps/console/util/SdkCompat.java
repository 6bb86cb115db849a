/*
 * A lazily created single instance picks one EditorStrategy at construction, from the platform SDK
 * level.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.os.Build;

// Chooses how SharedPreferences edits are saved for the running API level.
public class SdkCompat
{
	private static SdkCompat instance;
	private EditorStrategy strategy;
	
	public static SdkCompat getInstance()
	{
		if(instance == null)
		{
			instance = new SdkCompat();
		}
		
		return instance;
	}
	
	protected SdkCompat()
	{
		// API 9 and up gets ApplyStrategy and API 5 to 8 gets CommitStrategy; below 5 the
		// constructor throws, so getInstance fails and instance stays null.
		if (getSdkVersion() >= 9)
		{
			strategy = new ApplyStrategy();
		}
		else if(getSdkVersion() >= 5)
		{
			strategy = new CommitStrategy();
		}
		else
		{
			throw new RuntimeException("Not supported API level: " +
					getSdkVersion());
		}
	}
	
	public EditorStrategy getEditorStrategy()
	{
		return strategy;
	}
	
	/**
	 * Parsed once, at class load, from the platform's string SDK field.
	 */
	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);

	protected int getSdkVersion() {
		return sdkVersion;
	}
}
