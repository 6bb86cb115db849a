/*
 * Holds one Atom link element's rel, href, type and etag attributes, bound by their @Key attribute
 * names.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class DataLink implements Serializable
	{
		@Key ("@rel")
		public String relationship;
		
		@Key ("@href")
		public String uri;
		
		@Key ("@type")
		public String type;
		
		@Key ("@gd:etag")
		public String etag;

		/**
		 * Also requires a non-null href, so GroupList.getGroupFeed can take a substring of uri
		 * without its own null check.
		 */
		public boolean isNext() {
			return relationship != null && uri != null && "next".equals(relationship);
		}
		
		@Override
		public String toString() {
			return "DataLink [relationship=" + relationship + ", " +
					"uri=" + uri + ", type=" + type + ", etag=" + etag + "]";
		}
	}
