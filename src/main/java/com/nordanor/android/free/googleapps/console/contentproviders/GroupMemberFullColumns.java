/*
 * Membership projection that adds isDeleted and groupmembertype and drops the owner and state
 * columns.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface GroupMemberFullColumns {

	public static final String PROJECTION[] = {"_id", "memberid", "email", "domain", "name", "description", "isDeleted", "groupmembertype"} ;

}
