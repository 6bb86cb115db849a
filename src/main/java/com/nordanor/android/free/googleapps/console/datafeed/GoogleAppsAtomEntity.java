/*
 * Adds the list of apps:property name and value pairs to the common Atom entry fields. The feed
 * and list classes in this package extend it, and several of them search this list by name.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.util.List;

public class GoogleAppsAtomEntity extends GoogleAtomEntity {
	
	@Key("apps:property")
	public List<Property> properties;

	@Override
	public String toString() {
		return "GoogleAppsAtomEntity [properties=" + properties
				+ ", entryId=" + entryId + ", updated=" + updated
				+ ", category=" + category + ", links=" + links + ", title="
				+ title + ", responseCode=" + responseCode
				+ ", responseMessage=" + responseMessage + ", etag=" + etag
				+ "]";
	}
}
