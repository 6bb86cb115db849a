/*
 * Builds an Android cursor with _ID, NAME and VALUE columns from a NameValueProperty source.
 * Properties named in fieldNames come first, in that array's order, each labelled from the same
 * position in labels. Any remaining properties follow under their raw names.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import android.content.res.TypedArray;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NameValueMatrixCursor extends MatrixCursor {

	public NameValueProperty source;
	
	public NameValueMatrixCursor (NameValueProperty source, TypedArray fieldNames, TypedArray labels) {
		super(new String [] {
				BaseColumns._ID,
				"NAME",
				"VALUE"}, source.getPropertyCount());
		
		this.source = source;
		int colCount = this.source.getPropertyCount();
		List<String> propList = this.source.getAllPropertyNames();
		Set<String> usedProps = new HashSet<String>();
		for (int idx = 0; idx < fieldNames.length(); idx++) {
			if (propList.contains(fieldNames.getString(idx))) {
				// The row id is the index into fieldNames, and the label is taken from labels at
				// that same index, so both arrays must line up.
				addRow(new Object [] {
						Integer.valueOf(idx), 
						labels.getString(idx),
						source.get(fieldNames.getString(idx))});
				usedProps.add(fieldNames.getString(idx));
			}
		}
		int id = fieldNames.length();
		// Extra rows get ids from fieldNames.length upward, so they never clash with the first
		// loop's ids. For example, with 5 field names, two unlisted properties get ids 5 and 6.
		if (usedProps.size() < colCount) {
			for (String propName : source.getAllPropertyNames()) {
				if (!usedProps.contains(propName)) {
					addRow(new Object [] {id++, propName, this.source.get(propName)});
				}
			}
		}
	}
}
