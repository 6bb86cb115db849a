/*
 * Holds a page of group entries and turns its next link into a GoogleAppsGroupFeed that carries
 * only a groupId property.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends GoogleAppsAtomEntity {
	
	@Key("entry")
	public List<GoogleAppsGroupFeed> groups;
	
    /**
     * Every next link overwrites the result, so the last one wins, and null means there was no
     * next link. The groupId is the text after the last '=', so a URI ending ?start=abc gives abc.
     * A URI with no '=' yields the whole URI, because lastIndexOf returns -1.
     */
    public GoogleAppsGroupFeed getGroupFeed () {
        GoogleAppsGroupFeed gaf = null;
        if (links != null) {
            for (DataLink link : links) {
                if (link != null && link.isNext()) {
                    gaf = new GoogleAppsGroupFeed ();
                    Property prop = new Property ();
                    prop.name = "groupId";
                    prop.value = link.uri.substring(link.uri.lastIndexOf("=") + 1);
                    gaf.properties = new ArrayList<Property>(1);
                    gaf.properties.add(prop);
                }
            }
        }
        return gaf;
    }

	@Override
	public String toString() {
		return "GroupList [entryId=" + entryId + ", category="
				+ category + ", properties=" + properties + ", links="
				+ links + ", users=" + groups + ", etag="
				+ etag + "]";
	}
}
