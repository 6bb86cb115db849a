/*
 * Maps the four console list fragments to section constants, each carrying its fragment class, a
 * flags value and an optional load action. forClass maps back from a class by identity and throws
 * RuntimeException for any other class, so every class handed to SectionsPagerAdapter must be one
 * of these four. The constant names double as page titles through name().
 */
package com.nordanor.android.free.googleapps.console;

import com.nordanor.android.free.googleapps.console.ui.DomainInfoListFragment;
import com.nordanor.android.free.googleapps.console.ui.GroupsListFragment;
import com.nordanor.android.free.googleapps.console.ui.LogListFragment;
import com.nordanor.android.free.googleapps.console.ui.UserListFragment;

enum ConsoleSection {
	Domain(DomainInfoListFragment.class, 16, null),
	/**
	 * Users is the only section with a load action; the others pass null.
	 */
	Users (UserListFragment.class,       1 , "com.nordanor.android.free.googleapps.loadFromUsername"),
	Groups(GroupsListFragment.class,     2 , null),
	Log   (LogListFragment.class,        4 , null);
	
	/**
	 * Uses == on Class objects, so a subclass of one of these fragments is rejected too.
	 */
	public static final ConsoleSection forClass(Class fragmentClass) {
		if (fragmentClass == DomainInfoListFragment.class) {
			return Domain;
		} else if (fragmentClass == UserListFragment.class) {
			return Users;
		} else if (fragmentClass == GroupsListFragment.class) {
			return Groups;
		} else if (fragmentClass == LogListFragment.class) {
			return Log;
		} else {
			throw new RuntimeException("Not Supported");
		}
	}

	Class fragmentClass;
	/**
	 * The flags are distinct values: 16, 1, 2 and 4.
	 */
	int flags;
	String loadAction;
	
	private ConsoleSection(Class fragmentClass, int flags, String loadAction) {
		this.fragmentClass = fragmentClass;
		this.flags = flags;
		this.loadAction = loadAction;
	}
	
}
