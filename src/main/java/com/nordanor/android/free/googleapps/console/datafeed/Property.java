package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * One apps:property element; name and value come from its attributes.
 */
public class Property implements Serializable {

	@Key("@name")
	public String name;

	@Key("@value")
	public String value;

	@Override
	public int hashCode() {
		return 31 * (name == null ? 0 : name.hashCode()) + (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Property))
			return false;
		Property other = (Property) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public String toString() {
		return "Property [name=" + name + ", value=" + value + "]";
	}
}
