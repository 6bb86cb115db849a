package com.nordanor.android.free.googleapps.console.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nordanor.android.free.googleapps.console.R;

/**
 * Yes in the paid-feature dialog: opens the paid version's store page.
 */
final class BuyPaidClickListener implements DialogInterface.OnClickListener {

	final Context context;

	BuyPaidClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, so it is not left open when the user comes back.
		dialog.dismiss();
		// The intent adds no task flags, so the context must be one that can start an activity on
		// its own.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.paid_version_uri))));
	}
}
