/*
 * A Runnable that shows its message as a long toast; Utils.showError posts it to the main looper
 * so worker threads can report errors.
 */
package com.nordanor.android.free.googleapps.console.util;

import android.content.Context;
import android.widget.Toast;

final class ErrorToast implements Runnable
{
	final Context context;
	final String message;

	ErrorToast(Context context, String message)
	{
		this.context = context;
		this.message = message;
	}

	public void run()
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
