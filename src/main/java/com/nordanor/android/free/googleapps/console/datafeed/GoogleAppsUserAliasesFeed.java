/*
 * One alias entry; AliasesList reads its userEmail and aliasEmail properties through getProperty.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

public class GoogleAppsUserAliasesFeed extends GoogleAppsAtomEntity {

	int currentState;
	
	/**
	 * Matches names case-sensitively; the first hit wins, and null is returned otherwise.
	 */
	public String getProperty (String name) {
		if (properties != null) {
			for (Property prop : properties) 
				if (name.equals(prop.name))
					return prop.value;
		}
		return null;
	}

	@Override
	public String toString() {
		return "GoogleAppsUserAliasesFeed [properties="
				+ properties + ", responseCode=" + responseCode
				+ ", currentState=" + currentState + "]";
	}

}
