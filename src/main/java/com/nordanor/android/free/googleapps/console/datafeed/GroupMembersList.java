/*
 * Holds a page of group member entries bound from entry, plus the inherited links and etag that
 * toString prints.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.util.List;

public class GroupMembersList extends GoogleAppsAtomEntity {
	
	@Key("entry")
	public List<GoogleAppsGroupMemberFeed> members;

	@Override
	public String toString() {
		return "GroupMembersList [entryId=" + entryId + ", links="
				+ links + ", users=" + members + ", etag="
				+ etag + "]";
	}
}
