/*
 * Orders group member records by memberId using case-sensitive String ordering; both arguments
 * must be GroupMemberRecord with a non-null memberId, or a ClassCastException or
 * NullPointerException follows.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import java.util.Comparator;

final class MemberIdComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareMemberIds ((GroupMemberRecord) lhs, (GroupMemberRecord) rhs) ;
	}

	public int compareMemberIds (GroupMemberRecord lhs, GroupMemberRecord rhs) {
		return lhs.memberId.compareTo(rhs.memberId) ;
	}

}
