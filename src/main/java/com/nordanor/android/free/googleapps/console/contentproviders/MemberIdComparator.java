package com.nordanor.android.free.googleapps.console.contentproviders;

import java.util.Comparator;

final class MemberIdComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareMemberIds ((MemberRecord) lhs, (MemberRecord) rhs) ;
	}

	/**
	 * Orders by memberId, and both records need a non-null memberId.
	 */
	public int compareMemberIds (MemberRecord lhs, MemberRecord rhs) {
		return lhs.memberId.compareTo(rhs.memberId) ;
	}

}
