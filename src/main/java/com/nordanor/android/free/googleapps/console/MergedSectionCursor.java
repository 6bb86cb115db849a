/*
 * Merges several cursors into one and records where each SingleRowCursor begins, so those rows can
 * be treated as section headers. For example, a one-row SingleRowCursor, a two-row cursor, another
 * one-row SingleRowCursor and a three-row cursor give section starts {0, 3}.
 */
package com.nordanor.android.free.googleapps.console;

import android.database.Cursor;
import android.database.MergeCursor;

import java.util.HashSet;
import java.util.Set;

public class MergedSectionCursor extends MergeCursor {

	private Set<Integer> sectionStarts = new HashSet<Integer>();
	
	public MergedSectionCursor(Cursor[] cursors) {
		super(cursors);
		int pos = 0;
		// pos is the merged offset of the cursor about to be added, that is, the sum of the counts
		// of all cursors before it.
		for (Cursor cursor : cursors) {
			if (cursor instanceof SingleRowCursor) {
				sectionStarts.add(pos);
			}
			pos += cursor.getCount();
		}
	}

	/**
	 * Returns true only when pos is a non-header row with exactly rowNum headers at or before it.
	 * Example with starts {0, 3}: isRowAt(1, 1) counts header 0, reaches row 1 with one header
	 * seen and returns true. isRowAt(4, 1) counts a second header at row 3, leaves the loop and
	 * returns false.
	 */
	public boolean isRowAt(int pos, int rowNum) {
		boolean result = false;
		int absoluteRow = 0;
		// number of section start rows passed so far
		int sectionsSeen = 0;
		// The scan walks rows from 0 toward pos and stops early once more than rowNum headers have
		// been counted.
		while (sectionsSeen <= rowNum) {
			if (isSectionStart(absoluteRow)) {
				sectionsSeen++;
			}
			if (absoluteRow != pos) {
				absoluteRow++;
				continue;
			}

			// A header row itself never matches, even when the count fits.
			if (sectionsSeen == rowNum && !isSectionStart(absoluteRow)) {
				result = true;
			}
			break;
		}
		return result;
	}
	
	public boolean isSectionStart(int i) {
		return sectionStarts.contains(i);
	}
	
	@Override
	public boolean requery() {
		return super.requery();
	}
}
