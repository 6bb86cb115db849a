/*
 * One group member entry; its data is the inherited property list, looked up through getProperty.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

public class GoogleAppsGroupMemberFeed extends GoogleAppsAtomEntity {

	int currentState;
	
	@Override
	public String toString() {
		return "GoogleAppsGroupMemberFeed [etag=" + etag + ", properties="
				+ properties + ", responseCode=" + responseCode
				+ ", currentState=" + currentState + "]";
	}

	/**
	 * Scans the list and returns the first value whose name matches exactly, or null if the list
	 * is null or lacks the name.
	 */
	public String getProperty (String name) {
	    if (properties != null) {
	        for (Property prop : properties) 
	            if (name.equals(prop.name))
	                return prop.value;
	    }
	    return null;
	}
	
            
}
