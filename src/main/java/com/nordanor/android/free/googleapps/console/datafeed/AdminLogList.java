/*
 * Maps one JSON page of admin audit log entries, with nested types for an item, its id, actor,
 * events and event parameters, each field bound by name through @Key. Besides the items, a page
 * carries a next URL. nextLogItem reads the continuationToken query parameter from that URL and
 * packs it into a bare LogItem whose id holds the qualifier that parseUniqQualifier extracts.
 * Everything else is plain data with readable toString output.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public class AdminLogList 
	{
		
		@Key("kind")
		String kind;
		
		@Key("next")
		public String nextPointer;
		
		@Key("items")
		public List<LogItem> logItems;

		@Override
		public String toString() {
			return "AdminLogList [kind=" + kind + ", logItems=" + logItems
					+ ", nextPointer=" + nextPointer + "]";
		}
		
		/**
		 * Returns null when there is no next URL or the URL has no continuationToken parameter.
		 * Otherwise only kind and id.uniqQualifier are set, with kind holding the raw token
		 * string; if the parameter repeats, the first value is used.
		 */
		public LogItem nextLogItem () {
			if (nextPointer != null) {
				LogItem logItem = new LogItem();
				GenericUrl gu = new GenericUrl(nextPointer);
				Collection<Object> params = gu.getAll("continuationToken");
				if (params != null && params.size() > 0) {
					logItem.kind = (String)params.iterator().next();
					logItem.id = new LogEntryId();
					logItem.id.uniqQualifier = parseUniqQualifier(logItem.kind);
					
					return logItem;
				}
			}
			return null;
		}
		
		/*
		 *	The continuation token is colon-separated; the third part is the unique qualifier.
		 */
		private Long parseUniqQualifier (String pageToken) {
			// For a token such as a:b:42 the tokenizer yields a, b, then 42, giving 42L. Fewer
			// than three parts makes nextToken throw NoSuchElementException, and a non-numeric
			// third part makes parseLong throw NumberFormatException. StringTokenizer skips empty
			// parts between adjacent colons, so a::b:42 still yields 42.
			StringTokenizer st = new StringTokenizer (pageToken, ":");
			st.nextToken();
			st.nextToken();
			String qualifierString = st.nextToken();
			return Long.parseLong(qualifierString);
		}

		public static class Actor 
			{
				@Key("callerType")
				public String callerType;
				
				@Key("email")
				public String email;

				@Override
				public String toString() {
					return "Actor [callerType=" + callerType + ", email=" + email + "]";
				}
			}

		public static class AuditEvent
			{
				@Key
				public String eventType;
				
				@Key
				public String name;
				
				@Key("parameters")
				public List<EventParameter> parameters;

				@Override
				public String toString() {
					return "AuditEvent [eventType=" + eventType + ", name="
							+ name + ",\n\t parameters=" + parameters + "]";
				}
			}

		public static class EventParameter
			{
				@Key
				public String name;
				
				@Key
				public String value;

				@Override
				public String toString() {
					return "EventParameter [name=" + name + ", value=" + value + "]";
				}
			}

		public static class LogEntryId 
		{
			@Key
			public DateTime time;
			
			@Key @JsonString
			public Long uniqQualifier;
			
			@Key @JsonString
			public Long applicationId;
			
			@Key
			public String customerId;

			@Override
			public String toString() {
				return "LogEntryId [time=" + time + ", uniqQualifier="
						+ uniqQualifier + ", applicationId=" + applicationId
						+ ", customerId=" + customerId + "]";
			}
		}

		public static class LogItem
			{
				@Key("kind")
				public String kind;
				
				@Key("id")
				public LogEntryId id;
				
				@Key("actor")
				public Actor actor;
				
				@Key("events")
				public List<AuditEvent> events;

				@Key
				public String ownerDomain;
				
				@Key
				public String ipAddress;

				@Override
				public String toString() {
					return "LogItem [kind=" + kind + ", id=" + id + ", \n\tactor="
							+ actor + ", \n\tevents=" + events + ", ownerDomain="
							+ ownerDomain + ", ipAddress=" + ipAddress + "]";
				}
			}
	}
