package com.nordanor.android.free.googleapps.console;

import android.database.MatrixCursor;

/**
 * One-row cursor holding a section title in column 1; MergedSectionCursor marks it as a header.
 */
public class SingleRowCursor extends MatrixCursor {

	public SingleRowCursor(String title) {
		super(new String[] { "_id", "NAME", "VALUE" }, 1);
		addRow(new Object[] { 0, title, title });
	}
}
