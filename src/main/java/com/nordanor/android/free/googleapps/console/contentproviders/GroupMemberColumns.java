/*
 * Package-private group membership projection that includes owner and the _currentstate and
 * _responsecode columns.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

interface GroupMemberColumns {

	public static final String PROJECTION[] = {"_id", "domain", "email", "name", "memberid", "description", "owner", "_currentstate", "_responsecode"} ;
}
