/*
 * Collects name and value properties for a domain and exposes them through NameValueProperty, so a
 * NameValueMatrixCursor can list them. Properties arrive from parsing or through addProperty and
 * addProperties, and both methods create the list lazily. Reads treat a null list as empty.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DomainInfo extends GoogleAppsAtomEntity 
	implements NameValueProperty, Serializable {
	
	public DomainInfo () {
		super ();
	}
	
	public String domain;
	
	/**
	 * Appends the other entry's Property objects themselves, not copies, and keeps duplicates. A
	 * null other, or an other with a null list, is ignored.
	 */
	public void addProperties (DomainInfo other) {
		if (other != null && other.properties != null) {
			if (this.properties == null) {
				this.properties = new ArrayList<Property>();
			}
			this.properties.addAll(other.properties);
		}
	}
	
	public void addProperty (String name, String value) {
		if (properties == null) {
			properties = new ArrayList<Property>();
		}
		Property prop = new Property ();
		prop.name = name;
		prop.value = value;
		properties.add(prop);
	}

	@Override
	public String toString() {
		return "DomainInfo [properties=" + properties + ", domain=" + domain
				+ "]";
	}

	/**
	 * Hash and equality cover only domain and properties. Inherited fields such as etag and links
	 * are ignored, so two entries that differ only there hash the same and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result
				+ ((properties == null) ? 0 : properties.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DomainInfo other = (DomainInfo) obj;
		if (domain == null) {
			if (other.domain != null)
				return false;
		} else if (!domain.equals(other.domain))
			return false;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if (!properties.equals(other.properties))
			return false;
		return true;
	}

	@Override
	public String get(String key) {
		// Returns null when properties was never set, and the first match when names repeat.
		if (properties != null) {
			for (Property p : properties) {
				if (p.name.equals(key))
					return p.value;
			}
		}
		return null;
	}

	@Override
	public int getPropertyCount() {
		return properties != null ? properties.size() : 0;
	}

	@Override
	public List<String> getAllPropertyNames() {
		List<String> rv = new ArrayList<String>();
		// Empty when properties is null, as getPropertyCount reports 0.
		if (properties != null) {
			for (Property p : properties) {
				rv.add(p.name);
			}
		}
		return rv;
	}
}
