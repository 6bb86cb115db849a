package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of users; the next link carries the next page's first user after its last '='.
 */
public class UserList extends GoogleAppsAtomEntity {

	@Key("entry")
	public List<GoogleAppsUserFeed> users;

	/**
	 * Wraps the next-page value in a feed whose only property is userEmail; null when there is no
	 * next link.
	 */
	public GoogleAppsUserFeed buildUserFeed () {
		GoogleAppsUserFeed feed = null;
		if (links != null) {
			// The loop does not stop at the first match, so with several next links the last one
			// wins.
			for (DataLink link : links) {
				if (link != null && link.isNext()) {
					feed = new GoogleAppsUserFeed ();
					Property prop = new Property ();
					prop.name = "userEmail";
					// Without '=' in the uri, lastIndexOf gives -1 and the whole uri becomes the
					// value.
					prop.value = link.uri.substring(link.uri.lastIndexOf("=") + 1);
					feed.properties = new ArrayList<Property>(1);
					feed.properties.add(prop);
				}
			}
		}
		return feed;
	}
}
