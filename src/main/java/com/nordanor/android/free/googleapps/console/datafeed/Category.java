/*
 * Holds an Atom category element's scheme and term attributes, bound from @scheme and @term, and
 * prints them in toString.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Category implements Serializable {
	
	@Key("@scheme")
	String scheme;
	
	@Key("@term")
	String term;

	@Override
	public String toString() {
		return "Category [scheme=" + scheme + ", term="
				+ term + "]";
	}
}
