/*
 * One user entry with its properties, plus raw photo bytes held alongside them.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

public class GoogleAppsUserFeed extends GoogleAppsAtomEntity {
	
	int currentState;
	public byte [] photo;

	@Override
	public String toString() {
		return "GoogleAppsUserFeed [etag=" + etag + ", properties="
				+ properties + ", responseCode=" + responseCode
				+ ", currentState=" + currentState + "]";
	}

	public String getProperty (String name) {
        if (properties != null) {
            for (Property prop : properties) 
                if (name.equals(prop.name))
                    return prop.value;
        }
        return null;
    }

}
