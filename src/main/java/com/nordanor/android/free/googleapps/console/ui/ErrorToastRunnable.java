/*
 * Builds and shows a long, vertically centred toast with a custom layout: an icon plus the message
 * and the exception text on a second line. It touches views, so it must run on the UI thread, and
 * logError posts it there. error must be non-null, because its toString() is added to the text.
 */
package com.nordanor.android.free.googleapps.console.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanor.android.free.googleapps.console.R;

final class ErrorToastRunnable implements Runnable {

	final Activity activity;
	final String message;
	final Exception error;
	
	ErrorToastRunnable(Activity activity, String message, Exception error) {
		this.activity = activity;
		this.message = message;
		this.error = error;
	}

	@Override
	public void run() {
    	LayoutInflater inflater = activity.getLayoutInflater();
    	// The layout is inflated against the toast_layout_root view if the activity has one.
    	View layout = inflater.inflate(R.layout.message_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

    	ImageView image = (ImageView) layout.findViewById(R.id.image);
    	image.setImageResource(R.drawable.perm_deny_dot);
    	TextView text = (TextView) layout.findViewById(R.id.text);
    	text.setText(message + "\n" + error.toString());

    	Toast toast = new Toast(activity.getApplicationContext());
    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	toast.setDuration(Toast.LENGTH_LONG);
    	toast.setView(layout);
    	toast.show();		
	}

}
