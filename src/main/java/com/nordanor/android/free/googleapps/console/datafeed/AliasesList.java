/*
 * Holds a feed of alias entries and filters them into GoogleAppsUserAlias objects for one user.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsUserAlias;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AliasesList extends GoogleAppsAtomEntity {
	
	@Key ("entry")
	public List<GoogleAppsUserAliasesFeed> aliases;

    /**
     * Keeps entries whose userEmail property equals username ignoring case, copying aliasEmail and
     * stamping the given username and domain. The result is empty when aliases is null, and it is
     * sorted by GoogleAppsUserAlias's own ordering before return. Entries lacking userEmail never
     * match, because equalsIgnoreCase returns false for null.
     */
    public List<GoogleAppsUserAlias> getAliasesForUser (String username, String domain) {
        List<GoogleAppsUserAlias> rv = new ArrayList<GoogleAppsUserAlias>();
        if (aliases != null) {
        	for (GoogleAppsUserAliasesFeed alias: aliases) {
                if (username.equalsIgnoreCase(alias.getProperty("userEmail"))) {
                    GoogleAppsUserAlias ua = new GoogleAppsUserAlias ();
                    ua.alias = alias.getProperty("aliasEmail");
                    ua.username = username;
                    ua.domain = domain;
                    rv.add(ua);
                }
            }
        }
        Collections.sort(rv);
        return rv;
    }

	@Override
	public String toString() {
		return "AliasesList [id=" + entryId + ", category="
				+ category + ", properties=" + properties + ", links="
				+ links + ", " + "aliases="
				+ aliases + "]";
	}
	
}
