/*
 * One group entry whose details live in the inherited property list, read by name through
 * getProperty.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

public class GoogleAppsGroupFeed extends GoogleAppsAtomEntity {

	int currentState;
	
	@Override
	public String toString() {
		return "GoogleAppsGroupFeed [etag=" + etag + ", properties="
				+ properties + ", responseCode=" + responseCode
				+ ", currentState=" + currentState + "]";
	}

	/**
	 * Returns the first matching value, or null when there is no list or no match. A null name
	 * throws NullPointerException once the list has entries.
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
