/*
 * Holds one group membership as public fields and offers two orderings. compareTo gives natural
 * order by groupEmail, and the shared COMPARATOR orders by memberId. Both use raw types and casts,
 * so mixing other objects into a sorted collection throws ClassCastException.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import java.util.Comparator;

public class GroupMemberRecord implements Comparable {

	/**
	 * A single shared MemberIdComparator; sorting with it orders records by memberId instead of
	 * group email.
	 */
	public static Comparator COMPARATOR = new MemberIdComparator() ;

	/**
	 * Any argument other than a GroupMemberRecord throws ClassCastException. groupEmail must be
	 * non-null on both records.
	 */
	@Override
	public int compareTo(Object another) {
		return this.compareByGroupEmail((GroupMemberRecord) another) ;
	}

	@Override
	public String toString() {
		return "GoogleAppsGroupMembership ["
				+ "id=" + id 
				+ ", domain=" + domain
				+ ", memberId=" + memberId 
				+ ", groupEmail=" + groupEmail 
                + ", groupName=" + groupName
				+ ", description=" + description
				+ ", isOwner=" + isOwner
				+ ", directMember=" + directMember 
                + ", isGroup=" + isGroup
				+ ", deleted=" + deleted
				+ ", responseCode=" + responseCode 
				+ ", currentState=" + currentState
				+ "]";
	}


	/**
	 * Uses plain String.compareTo, so ordering is case-sensitive and groupEmail must be non-null.
	 */
	public int compareByGroupEmail (GroupMemberRecord another) {
		return this.groupEmail.compareTo(another.groupEmail) ;
	}

	public String domain ;
	public String groupEmail ;
    public String groupName ;
    public String description ;
	public String memberId ;
	public boolean isOwner ;
	public boolean directMember = true ;
    public boolean isGroup = false ;

	boolean deleted = false ;
	int responseCode ;
	public int currentState ;

    public long id ;
}
