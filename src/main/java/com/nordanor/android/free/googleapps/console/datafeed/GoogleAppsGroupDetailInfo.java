/*
 * Holds one group's settings on top of the inherited Atom fields, with each field bound by @Key to
 * the JSON member of the same name. Text settings stay as the server's strings, yes/no settings
 * are Boolean, and the message size limit is a Long. currentState is the only field outside the
 * JSON mapping. toString prints every keyed field of this class, but neither currentState nor any
 * inherited field.
 */
package com.nordanor.android.free.googleapps.console.datafeed;

import com.google.api.client.util.Key;

public class GoogleAppsGroupDetailInfo extends GoogleAppsAtomEntity 
	{
		@Key("email")
		public String groupEmail;
		
		@Key("name")
		public String groupName;
		
		@Key("description")
		public String description;
		
		/**
		 * Each who-can setting is kept as the raw string the server sends; nothing here limits it
		 * to known values.
		 */
		@Key("whoCanJoin")
		public String whoCanJoin;
		
		@Key("whoCanViewMembership")
		public String whoCanViewMembership;
		
		@Key("whoCanViewGroup")
		public String whoCanViewGroup;
		
		@Key("whoCanInvite")
		public String whoCanInvite;
		
		/**
		 * This Boolean wrapper, like the others below, stays null when the server omits the
		 * setting, which a primitive boolean could not express. Callers must check for null before
		 * unboxing.
		 */
		@Key("allowExternalMembers")
		public Boolean allowExternalMembers;
		
		@Key("whoCanPostMessage")
		public String whoCanPostMessage;
		
		@Key("allowWebPosting")
		public Boolean allowWebPosting;
		
		@Key("primaryLanguage")
		public String primaryLanguage;
		
		/**
		 * A Long, so a missing limit stays null instead of 0; unboxing a null throws
		 * NullPointerException.
		 */
		@Key("maxMessageBytes")
		public Long maxMessageBytes;
		
		@Key("isArchived")
		public Boolean isArchived;
		
		@Key("archiveOnly")
		public Boolean archiveOnly;
		
		@Key("messageModerationLevel")
		public String messageModerationLevel;
		
		@Key("replyTo")
		public String replyTo;
		
		@Key("customReplyTo")
		public String customReplyTo;
		
		@Key("sendMessageDenyNotification")
		public Boolean sendMessageDenyNotification;
		
		@Key("defaultMessageDenyNotificationText")
		public String defaultMessageDenyNotificationText;
		
		@Key("showInGroupDirectory")
		public Boolean showInGroupDirectory;
		
		@Key("allowGoogleCommunication")
		public Boolean allowGoogleCommunication;
		
		@Key("membersCanPostAsTheGroup")
		public Boolean membersCanPostAsTheGroup;
		
		/** 1 for settings read from the server; set by RESTConnector. */
		public int currentState;

		@Key("messageDisplayFont")
		public String messageDisplayFont;

		@Override
		public String toString() {
			return "GoogleAppsGroupDetailInfo [groupEmail=" + groupEmail
					+ ", groupName=" + groupName + ", description="
					+ description + ", whoCanJoin=" + whoCanJoin
					+ ", whoCanViewMembership=" + whoCanViewMembership
					+ ", whoCanViewGroup=" + whoCanViewGroup + ", whoCanInvite="
					+ whoCanInvite + ", allowExternalMembers="
					+ allowExternalMembers + ", whoCanPostMessage="
					+ whoCanPostMessage + ", allowWebPosting=" + allowWebPosting
					+ ", primaryLanguage=" + primaryLanguage
					+ ", maxMessageBytes=" + maxMessageBytes + ", isArchived="
					+ isArchived + ", archiveOnly=" + archiveOnly
					+ ", messageModerationLevel=" + messageModerationLevel
					+ ", replyTo=" + replyTo + ", customReplyTo="
					+ customReplyTo + ", sendMessageDenyNotification="
					+ sendMessageDenyNotification
					+ ", defaultMessageDenyNotificationText="
					+ defaultMessageDenyNotificationText
					+ ", showInGroupDirectory=" + showInGroupDirectory
					+ ", allowGoogleCommunication=" + allowGoogleCommunication
					+ ", membersCanPostAsTheGroup=" + membersCanPostAsTheGroup
					+ ", messageDisplayFont=" + messageDisplayFont + "]";
		}
	}
