/*
 * Pager adapter that builds one page per fragment class, in array order, and titles each page with
 * the ConsoleSection constant name for its class. Fragments are created on demand in getItem and
 * recorded by index in a SparseArray owned by the caller, so the host can reach live pages.
 */
package com.nordanor.android.free.googleapps.console;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	/**
	 * The same args bundle is passed to every fragment instantiated.
	 */
	private Bundle args;
	private Class[] fragmentClasses;
	/**
	 * Shared with the caller; getItem overwrites the entry for an index each time it creates that
	 * page.
	 */
	SparseArray<Fragment> fragments;
	protected String[] titles = null;
	private int pageCount = 0;

	public SectionsPagerAdapter(FragmentManager fm, Context context, Bundle args, SparseArray<Fragment> fragments, Class[] fragmentClasses) {
		super(fm);
		this.context = context;
		this.args = args;
		this.fragments = fragments;
		this.fragmentClasses = fragmentClasses;

		pageCount = fragmentClasses.length;
		titles = new String[pageCount];
		for (int i = 0; i<pageCount; i++) {
			// Fails in the constructor with RuntimeException if any class is not one of
			// ConsoleSection's four fragments.
			titles[i] = ConsoleSection.forClass(fragmentClasses[i]).name();
		}
	}
	
	@Override
	public Fragment getItem(int index) {
		// Builds a fresh fragment by class name on each call; FragmentPagerAdapter calls this only
		// when it has no fragment for the page yet.
		Fragment f = Fragment.instantiate(context, fragmentClasses[index].getName() , args );
		fragments.put(index, f);
		return f;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleAt(position);
	}
	
	/**
	 * Wraps the index onto the title array: with four titles, index 5 gives 5 % 4 = 1, the second
	 * page.
	 */
	public String titleAt(int index) {
		index = index % titles.length;
		return titles[index];
	}

	/**
	 * Returns the first page whose title equals title exactly, or -1 when none does, e.g. "Groups"
	 * gives 2 for classes in enum order.
	 */
	public int indexOfTitle(String title) {
		int i = 0;
		for (String t : titles) {
			if (t.equals(title)) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
