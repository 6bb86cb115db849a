/*
 * Static helpers used across the app. The error helpers log first, then post a toast Runnable to
 * the context's main looper, so callers on worker threads such as UserDetailsTask can use them.
 * The other helpers read raw resources and SharedPreferences, or build values, through the given
 * Context.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.datafeed.AppsForYourDomainException;
import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class Utils
{
	
	/*
	 * Returns the string value of a raw text resource.
	 */
	public static CharSequence readRawResource(Context context, int resId)
	{
		BufferedReader bufferedReader = null;
		try
		{
			bufferedReader =
					new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
			String line;
			StringBuilder buffer = new StringBuilder();
			// readLine strips line endings and each line gets '\n' back, so "a\r\nb" becomes
			// "a\nb\n".
			while ((line = bufferedReader.readLine()) != null)
			{
				buffer.append(line).append('\n');
			}
			return buffer;
		}
		catch (IOException e)
		{
			// A read failure returns an empty string rather than the partial text; the finally
			// block still closes the reader.
			return "";
		}
		finally
		{
			if (bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	public static void logError(Context context, String TAG, String message, boolean notification)
	{
		Log.e(TAG, message);
		// В основном потоке показываем сообщение
		Looper mainLooper = context.getMainLooper();
		if (mainLooper != null)
		{
			new Handler(mainLooper).post(new InfoToast(context, message));
		}
	}
	
	public static void showError(Context context, String TAG, Exception e, boolean notification)
	{
		Log.e(TAG, e.getMessage(), e);
		String message = e.getMessage();

		if (e instanceof AppsForYourDomainException)
		{
			AppsForYourDomainException at = (AppsForYourDomainException) e;
			// A localized message replaces the exception text only when the error code has a
			// messageId other than -1; its "#invalidInput#" placeholder is then filled with the
			// offending input if there is one.
			if (at.errorCode != null && at.errorCode.messageId != -1)
			{
				message = context.getResources().getString(at.errorCode.messageId);
				if (at.invalidInput != null) message = message.replace("#invalidInput#", at.invalidInput);
			}
		}

		// В основном потоке показываем сообщение
		Looper mainLooper = context.getMainLooper();
		if (mainLooper != null)
		{
			new Handler(mainLooper).post(new ErrorToast(context, message));
		}
	}
	
	/**
	 * get domain information from shared preferences
	 * @param domain - domain name
	 * @return domain information or null if it hasn't been cached yet
	 */
	public static DomainInfo getDomainInfo(Context context, String domain)
	{
		if (domain != null)
		{
			// The preferences file is named by the lowercased domain, so "Example.com" and
			// "example.com" share one cache; each stored value is cast to String.
			SharedPreferences sp = context.getSharedPreferences(domain.toLowerCase(),
					Context.MODE_PRIVATE);
			Map<String, ?> values = sp.getAll();

			// An empty preferences file counts as not cached and returns null.
			if (values != null && values.size() > 0)
			{
				DomainInfo domainInfo = new DomainInfo();
				for (String key: values.keySet())
				{
					domainInfo.addProperty(key, (String)values.get(key));
				}
				
				return domainInfo;
			}
		}
		return null;
	}



	public static String replaceValue(String value, String[] sub, String[] replacement)
	{

		// Scans only up to the shorter array, and the first match wins. For example, value "b"
		// with sub {"a","b"} and replacement {"x","y"} gives "y"; with no match the value comes
		// back unchanged.
		for (int i = 0; i < sub.length && i < replacement.length; i++)
			if (sub[i].equals(value)) {
				if (replacement.length > i)
					value = replacement[i];
				break;
			}

		return value;
	}

	public static Intent createShareIntent(Context context)
	{
		// Builds a plain-text ACTION_SEND intent with subject, text and HTML extras taken from
		// string resources; the caller starts it.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);

		Resources res = context.getResources();
		String subject = res.getString(R.string.share_market_subject);
		String text = res.getString(R.string.share_market_text);
		String html = res.getString(R.string.share_market_html);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, html);

		return shareIntent;
	}
		
}
