/*
 * Base for the Atom entry types in this package. The id, updated time, category, links, title and
 * etag are bound by @Key, while responseCode and responseMessage sit outside the mapping for
 * callers to fill.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class GoogleAtomEntity implements Serializable {
	
	@Key ("id")
	public String entryId;
	
	@Key("updated")
	public Date updated;

	@Key("category")
	public Category category;

	@Key("link")
	public List<DataLink> links;
	
	@Key ("title")
	public String title; 
	
	@Key("@gd:etag")
	public String etag;
	
	public int responseCode;
	public String responseMessage;

	@Override
	public String toString() {
		return "GoogleAtomEntity [entryId=" + entryId
				+ ", updated=" + updated + ", category=" + category
				+ ", links=" + links + ", title=" + title 
				+ ", responseCode=" + responseCode
				+ ", responseMessage=" + responseMessage + ", etag=" + etag 
				+ ", toString()=" + super.toString() + "]";
	}
	
	/**
	 * Returns the first link whose rel equals the fixed contacts photo relation URI, or null when
	 * there are no links or none match.
	 */
	public DataLink getPhotoLink() {
		if (links != null) {
			for (DataLink link : links) {
				if (link.relationship != null && 
					link.relationship.equals("http://schemas.google.com/contacts/2008/rel#photo"))
					return link;
			}
		}
		return null;
	}
}
