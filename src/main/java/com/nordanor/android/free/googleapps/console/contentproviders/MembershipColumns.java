/*
 * Membership projection like GroupMemberFullColumns, but without the groupmembertype column.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface MembershipColumns {

	public static final String PROJECTION[] = {"_id", "memberid", "email", "domain", "name", "description", "isDeleted"} ;
}
