package com.nordanor.android.free.googleapps.console.detail;

import android.widget.ImageView;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.ui.SimpleViewHolder;

/**
 * View references of the user card: photo, names and the three marked lines.
 */
class UserDetailViewHolder extends SimpleViewHolder {
	ImageView icon;
	TextView usernameField;
	TextView nameField;
	/**
	 * Each of the three lines has a checked image, an unchecked image and its text.
	 */
	ImageView suspendChecked;
	ImageView suspendUnchecked;
	TextView suspendText;
	ImageView passwordChecked;
	ImageView passwordUnchecked;
	TextView passwordText;
	ImageView adminChecked;
	ImageView adminUnchecked;
	TextView adminText;
}
