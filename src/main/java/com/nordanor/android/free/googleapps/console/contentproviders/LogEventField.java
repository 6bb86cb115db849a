/*
 * Maps each filterable log field to its database column name and to the EventFilterType that
 * selects all of that field's values.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public enum LogEventField {

	EVENT_NAME("name", EventFilterType.ALL_EVENTNAMES),
	ACTOR_EMAIl("adminemail", EventFilterType.ALL_ACTORS) ;
	
	private LogEventField (String columnName, EventFilterType type) {
		this.columnName = columnName ;
		this.type = type ;
	}
	
	public String columnName ;
	public EventFilterType type ;
}
