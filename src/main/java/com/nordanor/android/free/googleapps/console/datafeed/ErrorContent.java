/*
 * Declares a LocationType enum whose constants print as their lowercase names.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface ErrorContent
// marker interface
{
	enum LocationType {

	    XPATH,
	    HEADER,
	    OTHER;

	    /**
	     * Filled from toString, so keys are lowercase; for example "xpath" maps to XPATH. The map
	     * is made unmodifiable once built.
	     */
	    private static final Map<String,LocationType> byName;

	    static {
	        Map<String,LocationType> map = new HashMap<String,LocationType>();
	        for (LocationType e: values ()) {
	            map.put (e.toString(), e);
	        }
	        byName = Collections.unmodifiableMap(map);
	    }

	    @Override
	    public String toString() {
	        return name().toLowerCase();
	    }
	}
}
