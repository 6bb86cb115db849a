package com.nordanor.android.free.googleapps.console.contentproviders;

import com.nordanor.android.free.googleapps.console.datafeed.NameValueProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group settings record whose public fields double as the property names served through
 * NameValueProperty.
 */
public class GroupRecord implements NameValueProperty, Comparable<GroupRecord> {
	
	
	/**
	 * The five names exposed while limited is set. getPropertyCount hard-codes 5, so the two must
	 * change together.
	 */
	private static final List<String> LIMITED_PROPERTY_NAMES = new ArrayList<String>() ;
	private static List<String> PROPERTY_NAMES = new ArrayList<String>() ;

	static {
		// getFields sees public fields only. Of these, groupId, limited, currentState and domain
		// are dropped; deleted and responseCode are package-private and would be skipped anyway.
		List<String> exclusions = Arrays.asList("groupId", "limited", "currentState", "deleted", "domain", "responseCode") ;
		// Reflection gives no fixed field order, so the order of PROPERTY_NAMES can differ between
		// runtimes.
		for (Field afield : GroupRecord.class.getFields()) {
			if (!exclusions.contains(afield.getName()))
					PROPERTY_NAMES.add(afield.getName()) ;
		}
        
		for ( String name: new String[] { "groupEmail", "groupName", "emailPermission", "permissionPreset", "description"} ) {
			LIMITED_PROPERTY_NAMES.add(name) ;
		}
		
	}

	public GroupRecord() {
		super();
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setDeleted(boolean b) {
		this.deleted = b ;
	}

	@Override
	public String toString() {
		return "GoogleAppsGroup ["
				+ "groupId=" + groupId + 
				", domain=" + domain 
				+ ", groupEmail=" + groupEmail
                + ", groupName=" + groupName
                + ", emailPermission=" + emailPermission
                + ", permissionPreset=" + permissionPreset
				+ ", description=" + description
                + ", whoCanJoin=" + whoCanJoin
                + ", whoCanViewMembership=" + whoCanViewMembership 
                + ", whoCanViewGroup=" + whoCanViewGroup 
                + ", whoCanInvite=" + whoCanInvite 
                + ", allowExternalMembers=" + allowExternalMembers
                + ", whoCanPostMessage=" + whoCanPostMessage
                + ", allowWebPosting=" + allowWebPosting
                + ", primaryLanguage=" + primaryLanguage
                + ", maxMessageBytes=" + maxMessageBytes
                + ", isArchived=" + isArchived 
                + ", archiveOnly=" + archiveOnly
                + ", messageModerationLevel=" + messageModerationLevel
                + ", replyTo=" + replyTo
                + ", customReplyTo=" + customReplyTo
                + ", sendMessageDenyNotification=" + sendMessageDenyNotification
                + ", defaultMessageDenyNotificationText=" + defaultMessageDenyNotificationText
                + ", showInGroupDirectory=" + showInGroupDirectory
                + ", allowGoogleCommunication=" + allowGoogleCommunication
                + ", membersCanPostAsTheGroup=" + membersCanPostAsTheGroup
                + ", messageDisplayFont=" + messageDisplayFont
				+ ", deleted=" + deleted 
				+ ", responseCode=" + responseCode 
				+ ", currentState=" + currentState
				+ "]"; 
	}

	@Override
	public int compareTo(GroupRecord another) {
		// Natural order is by groupEmail, and both records need a non-null groupEmail.
		return this.groupEmail.compareTo(another.groupEmail);
	}

	/**
	 * Reads any public field by name through reflection. An unknown or non-public name prints a
	 * stack trace and gives "", as does a null value. Primitives come back as text, such as "true"
	 * or "25000".
	 */
	@Override
	public String get(String propertyname) {

		try {
			Field field = GroupRecord.class.getField(propertyname) ;
			Object value = field.get(this) ;
			if (value != null)
				return value.toString() ;
		} catch (Exception ex) {
			ex.printStackTrace() ;
		}
		return "" ;
	}

	@Override
	public int getPropertyCount() {
		// Must stay equal to the size of LIMITED_PROPERTY_NAMES.
		return (this.limited) ? 5 : PROPERTY_NAMES.size() ;
	}

	@Override
	public List<String> getAllPropertyNames() {
		// Returns the shared static lists themselves, so callers must not modify them.
		return (this.limited) ? LIMITED_PROPERTY_NAMES : PROPERTY_NAMES ;
	}

	public long groupId ;
	
	/* when set, only the limited set of property names is exposed */
	public boolean limited = false ;
	
	/* domain name */
	public String domain ;
	
	/* group email address */
	public String groupEmail ;
	
	/* group display name */
	public String groupName ;
	
	/* email permission setting of the group */
	public String emailPermission ;
	
	/* permission preset of the group */
	public String permissionPreset ;
	
	/* group description */
	public String description ;
    
    /** Specifies who can join the group. */
    public String whoCanJoin ;

    /** Specifies who can view the list of members of the group. */
	public String whoCanViewMembership;
	
    /** Specifies who can view the group. */
	public String whoCanViewGroup;

	/** Specifies who can invite members. */
	public String whoCanInvite;

    /** Specifies whether members external to the domain can join the group. */
	public boolean allowExternalMembers;

    /** Specifies who can post messages to the group. */
	public String whoCanPostMessage;


    /** Allows posting from the web. */
	public boolean allowWebPosting;

    /** The primary language of the group. */
	public String primaryLanguage ;

    /** Maximum message size allowed in bytes. */
	public long maxMessageBytes ;

    /** Specifies whether the group is archived. */
   public boolean isArchived;

    /** Specifies whether the group is archive only. */
    public boolean archiveOnly;

    /** Message moderation level. */
    public String messageModerationLevel;

    
    /** Specifies who receives the default reply. */
    public String replyTo;

    /** An email address to use as the reply-to address. */
    public String customReplyTo;

    /** Specifies whether message denied notifications are sent. */
    public boolean sendMessageDenyNotification;


    /** Text sent as part of the message rejection notice. */
    public String defaultMessageDenyNotificationText;


    /** Specifies whether the group is shown in the group directory. */
    public boolean showInGroupDirectory;


    /** Specifies whether Google can contact the group admin. */
    public boolean allowGoogleCommunication;


    /** Specifies whether members can post as the group. */
    public boolean membersCanPostAsTheGroup;

    /** Specifies the email display font. */
    public String messageDisplayFont;


    /* deletion flag, response code and current state of the record */
	boolean deleted = false ;
	int responseCode ;
	public int currentState ;
 
}
