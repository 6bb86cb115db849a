/*
 * Turns sync records into ContentProviderOperation objects and appends them to a shared
 * ContentOperationBatch as they are built; nothing is applied here. The record-taking
 * constructors, reached through the for* factories, turn a user, alias, group, member or log entry
 * into column values and queue one insert at once. The row-id factories produce a builder with
 * nothing queued. On that builder the update* methods compare old and new field values and queue
 * one update holding only the changed columns. The values map is shared across calls and cleared
 * at the start of each update method, and only the first queued update is marked as a yield point.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * 
 * This class represents a single batch operation to be added
 * to the content operation batch; hence, there is no method
 * for executing the operation at this level.
 */
public class BatchOperationBuilder {

	private final static String TAG = BatchOperationBuilder.class.getName();
	/**
	 * Batch that receives every operation built here; the builder only appends to it.
	 */
	private final ContentOperationBatch batch;
	boolean modified=false;
	/**
	 * Column values of the operation being built.
	 */
	private final ContentValues values;
	/**
	 * Row id passed to the row-based factories; the record constructors leave it at 0.
	 */
	private long rowId;
	/**
	 * Batch operation count read just before the insert is added, so with an empty batch the first
	 * insert records 0.
	 */
	private int operationIndex;
	private final Context context;
	/**
	 * True until the first update has been queued, false afterwards.
	 */
	private boolean yieldAllowed;
	/**
	 * True if this builder queued an insert.
	 */
	private boolean insert;
	/**
	 * Builder of the most recently queued operation; every insert or update replaces it, so it
	 * holds one operation at most.
	 */
	private ContentProviderOperation.Builder operationBuilder;
	
	/**
	 * Each record factory forwards to the matching constructor, which queues its insert before
	 * returning.
	 */
	public static BatchOperationBuilder forUser (Context context, UserRecord user, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, user, batch);
	}
	
	public static BatchOperationBuilder forAlias (Context context, GoogleAppsUserAlias alias, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, alias, batch);
	}
	
	public static BatchOperationBuilder forGroup (Context context, GroupRecord group, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, group, batch);
	}
	
	/**
	 * forRow, forUpdateRow and forRecordId all reach the same private constructor and behave
	 * alike: no operation is queued until an update method is called.
	 */
	public static BatchOperationBuilder forRow(Context context,
			long rowId, ContentOperationBatch batch) {
		return new BatchOperationBuilder( context, rowId, batch );
	}
	
	public static BatchOperationBuilder forUpdateRow(Context context,
			long rowId, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, rowId, batch);
	}

	/**
	 * Base constructor that every other constructor chains to; it sets up the empty values map and
	 * makes the first update a yield point.
	 */
	public BatchOperationBuilder (Context context, ContentOperationBatch batch) {
		this.context=context;
		this.batch=batch;
		values = new ContentValues();
		yieldAllowed=true;
	}
	
	/**
	 * Queues the insert of a user row.
	 */
	public BatchOperationBuilder(Context context,
			UserRecord user, ContentOperationBatch batch) {
		this(context, batch);
		// Read before addOperation below, so the count excludes this insert.
		operationIndex=batch.operationCount();
		insert=true;
		// An id of 0 means the record has no row yet, and the _id column then gets an explicit
		// null instead of 0.
		if (user.id==0) values.put( "_id", (Long)null );
		else values.put( "_id", user.id );
		values.put( "domain", user.domain );
		values.put( "username", user.userName );
		values.put( "_responsecode", user.state );
		values.put( "_currentstate", user.recordType );
		values.put( "firstname", user.firstName );
		values.put( "lastname", user.lastName );
		// Booleans are stored as 1 or 0 in the insert.
		values.put( "isAdmin", user.isAdmin ? 1 : 0 );
		values.put( "isSuspended", user.isSuspended ? 1 : 0 );
		values.put( "isAgreedToTerms", user.agreedToTerms ? 1 : 0 );
		values.put( "isChangePwdNextLogin", user.changePasswordAtNextLogin ? 1 : 0 );
		values.put( "etag", user.etag );
		values.put( "user_photo", user.photo );
		// Inserts are always yield points and go to the plain content URI without the sync adapter
		// parameter. They also leave yieldAllowed untouched, so a later update from this builder
		// can still yield.
		operationBuilder = newInsert( UsersContract.CONTENT_URI, true )
			.withValues( values );
		batch.addOperation(operationBuilder.build());
	}
	
	public BatchOperationBuilder(Context context,
			GoogleAppsUserAlias alias, ContentOperationBatch batch) {
		this(context, batch);
		operationIndex=batch.operationCount();
		insert=true;
		if (alias.id==0) values.put( "_id", (Long)null );
		else values.put( "_id", alias.id );
		values.put( "domain", alias.domain );
		values.put( "username", alias.username );
		values.put( "_responsecode", alias.responseCode );
		values.put( "_currentstate", alias.currentState );
		values.put( "useralias", alias.alias );
		operationBuilder = newInsert( AliasesContract.CONTENT_URI, true )
			.withValues( values );
		batch.addOperation(operationBuilder.build());
	}
	
	public BatchOperationBuilder(Context context,
			GroupRecord group, ContentOperationBatch batch) {
		this(context, batch);
		operationIndex=batch.operationCount();
		insert=true;
		// Groups apply the same 0-means-null rule to groupId.
		if (group.groupId==0) values.put( "_id", (Long)null );
		else values.put( "_id", group.groupId );
		values.put( "domain", group.domain );
		values.put( "name", group.groupName );
		values.put( "email", group.groupEmail );
		values.put( "mailpermission", group.emailPermission );
		values.put( "preset", group.permissionPreset );
		values.put( "description", group.description );
		values.put( "_responsecode", group.responseCode );
		values.put( "_currentstate", group.currentState );
		operationBuilder = newInsert(  GroupsContract.CONTENT_URI, true)
		.withValues( values );
		batch.addOperation(operationBuilder.build());
	}
	
	public BatchOperationBuilder(Context context,
			ActivityRecord entry, ContentOperationBatch batch) {
		this(context, batch);
		operationIndex=batch.operationCount();
		if (entry.id==0) values.put( "_id", (Long)null );
		else values.put( "_id", entry.id );
		values.put( "domain", entry.domain );
		values.put( "entryid", entry.entryId );
		values.put( "_responsecode", entry.responseCode );
		values.put( "_currentstate", entry.state );
		values.put( "actiondate", entry.actionDate );
		values.put( "adminemail", entry.adminUsername );
		values.put( "ip", entry.ipAddress );
		values.put( "type", entry.eventType );
		values.put( "name", entry.eventName );
		values.put( "eventparams", entry.params );
		// The deleted flag is put as given rather than mapped to 1 or 0.
		values.put( "isDeleted", entry.deleted );
		operationBuilder = newInsert(  ActivitiesContract.CONTENT_URI, true)
		.withValues( values );
		batch.addOperation(operationBuilder.build());
	}
	
	/**
	 * Private constructor for builders that only queue updates; it stores the row id and queues
	 * nothing, so operationIndex stays 0.
	 */
	private BatchOperationBuilder(Context context, long rowId,
			ContentOperationBatch batch) {
		this(context, batch);
		insert=false;
		this.rowId=rowId;
	}
	
	public BatchOperationBuilder(Context context,
			GroupMemberRecord member, ContentOperationBatch batch) {
		this(context, batch);
		operationIndex=batch.operationCount();
		insert=true;
		if (member.id==0) values.put( "_id", (Long)null );
		else values.put( "_id", member.id );
		values.put( "domain", member.domain );
		values.put( "name", member.groupName );
		values.put( "email", member.groupEmail );
		values.put( "memberid", member.memberId );
		// Member flags (group member, owner, direct member) are stored as 1 or 0.
		values.put( "groupmembertype", member.isGroup ? 1 : 0 );
		values.put( "owner", member.isOwner ? 1 : 0 );
		values.put( "directmemeber", member.directMember ? 1 : 0 );
		values.put( "description", member.description );
		values.put( "_responsecode", member.responseCode );
		values.put( "_currentstate", member.currentState );
		operationBuilder = newInsert( MembersContract.CONTENT_URI, true)
		.withValues( values );
		batch.addOperation(operationBuilder.build());
	}


	/**
	 * Queues an update of a log entry row with the columns that differ.
	 * When <code>currentState</code> changes to 2, only the state is updated.
	 */
	public BatchOperationBuilder updateEntry(Uri rowUrl, final long oldEntryId, final String oldDomain, final long oldActionDate, final String oldAdminEmail, final String oldIp, final String oldName, final String oldType, final String oldEventParams, final int oldState, final int oldCode
			, final long entryId, final String domain, final long date, final String adminEmail, final String ip, final String name, final String type, final String eventParams, final int currentState, final int responseCode ) {
		// Clears what the previous insert or update left in the shared map, so only columns
		// changed in this call are sent.
		values.clear();
		// A state change is put first. For any state other than 2, the remaining comparisons add
		// to the same map, and one update carries all of them.
		if (oldState!=currentState) {
			values.put( "_currentstate", currentState );
			if (currentState==2) {
				queueUpdate(rowUrl);
				return this;
			}
		}
		// Numbers compare with != and strings with TextUtils.equals, which treats two nulls as
		// equal and a null against a non-null as changed.
		if (oldEntryId!=entryId) values.put( "entryid", entryId );
		if (!TextUtils.equals(oldDomain, domain)) values.put( "domain", domain );
		if (oldCode!=responseCode) values.put( "_responsecode", responseCode );
		if (oldActionDate!=date) values.put( "actiondate", date );
		if (!TextUtils.equals(oldAdminEmail, adminEmail)) values.put( "adminemail", adminEmail );
		if (!TextUtils.equals(oldIp, ip)) values.put( "ip", ip );
		if (!TextUtils.equals(oldName, name)) values.put( "name", name );
		if (!TextUtils.equals(oldType, type)) values.put( "type", type );
		if (!TextUtils.equals(oldEventParams, eventParams)) values.put( "eventparams", eventParams );
		// When nothing differs, no operation is queued and yieldAllowed keeps its value; returning
		// this lets calls chain.
		if (values.size()>0) queueUpdate(rowUrl);
		return this;
	}
	
	/**
	 * Follows the same pattern as updateEntry for a user row: state 2 sends only _currentstate,
	 * and otherwise each changed field becomes a column. Example: oldState 1 and currentState 1
	 * with only lastName differing queue one update holding just lastname.
	 */
	public BatchOperationBuilder updateUser(Uri rowUrl, final String oldFirstName, final String oldLastName, final String oldDomain, final int oldState, final int oldCode, final boolean oldIsAdmin, final boolean oldIsSuspended, final boolean oldIsChangePwdNextLogin, final boolean oldIsAgreedToTerms, final boolean oldIpWhitelisted, final String oldEtag, final byte[] oldUserPhoto
			, final String firstName, final String lastName, final String domain, final int currentState, final int responseCode, final boolean isAdmin, final boolean isSuspended, final boolean isChangePwdNextLogin, final boolean isAgreedToTerms, final boolean ipWhitelisted, final String etag, final byte[] userPhoto) {
		values.clear();
		if (oldState!=currentState) {
			values.put( "_currentstate", currentState );
			if (currentState==2) {
				queueUpdate(rowUrl);
				return this;
			}
		}
		if (!TextUtils.equals(oldFirstName, firstName)) values.put( "firstname", firstName );
		if (!TextUtils.equals(oldLastName, lastName)) values.put( "lastname", lastName );
		if (!TextUtils.equals(oldDomain, domain)) values.put( "domain", domain );
		if (oldCode!=responseCode) values.put( "_responsecode", responseCode );
		// Flags are put as Boolean values here, not as the 1 or 0 the insert constructor uses.
		if (oldIsAdmin!=isAdmin) values.put( "isAdmin", isAdmin );
		if (oldIsSuspended!=isSuspended) values.put( "isSuspended", isSuspended );
		if (oldIsChangePwdNextLogin!=isChangePwdNextLogin) values.put( "isChangePwdNextLogin", isChangePwdNextLogin );
		if (oldIsAgreedToTerms!=isAgreedToTerms) values.put( "isAgreedToTerms", isAgreedToTerms );
		if (oldIpWhitelisted!=ipWhitelisted) values.put( "ipWhitelisted", ipWhitelisted );
		// An etag of "-1" skips both the etag and the photo comparison, so neither column is
		// written even if the photo bytes differ. Arrays.equals compares photos by content and
		// treats two nulls as equal.
		if (!TextUtils.equals("-1", etag)) {
			if (!TextUtils.equals(oldEtag, etag)) values.put( "etag", etag );
			if (!Arrays.equals(oldUserPhoto, userPhoto)) values.put( "user_photo", userPhoto );
		}
		if (values.size()>0) queueUpdate(rowUrl);
		return this;
	}
	
	
	/**
	 * Yielding is allowed only on the first update queued.
	 * @param rowUrl
	 */
	private void queueUpdate(Uri rowUrl) {
		// Every update method calls this after filling the map. Each call appends a separate
		// operation, so one builder may queue several updates on the same or different rows.
		operationBuilder = newUpdate(rowUrl, yieldAllowed).withValues( values );
		// After this, later updates from this builder are not yield points; inserts pass true on
		// their own.
		yieldAllowed = false;
		batch.addOperation(operationBuilder.build());
	}
	
	/**
	 * Insert operations keep the URI exactly as given.
	 */
	public static ContentProviderOperation.Builder newInsert(Uri uri, boolean yieldAllowed) {
		return ContentProviderOperation.newInsert(uri).withYieldAllowed(yieldAllowed);
	}

	/**
	 * Update URIs pass through addSyncAdapterParam before the operation is built.
	 */
	public static ContentProviderOperation.Builder newUpdate(Uri uri, boolean yieldAllowed) {
		return ContentProviderOperation.newUpdate(addSyncAdapterParam(uri)).withYieldAllowed(yieldAllowed);
	}
	
	/**
	 * Deletes get the same URI parameter as updates.
	 */
	public static ContentProviderOperation.Builder newDelete(Uri uri, boolean yieldAllowed) {
		return ContentProviderOperation.newDelete(addSyncAdapterParam(uri)).withYieldAllowed(yieldAllowed);
	}
	
	/**
	 * Appends caller_is_syncadapter=true to the URI's query, so a row URI ending in /5 becomes
	 * .../5?caller_is_syncadapter=true.
	 */
	private static Uri addSyncAdapterParam(Uri uri) {
		return uri.buildUpon().appendQueryParameter( "caller_is_syncadapter", "true" ).build();
	}

	/**
	 * Queues the log entry insert through the ActivityRecord constructor.
	 */
	public static BatchOperationBuilder forEntry(Context context,
			ActivityRecord entry, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, entry, batch);
	}

	/**
	 * Applies the same pattern to basic group fields. Name, mail permission, preset, description
	 * and response code are compared, and a move to state 2 writes only the state.
	 */
	public BatchOperationBuilder updateGroupBasic(Uri rowUrl, final String oldName, final String oldEmailPermission, final String oldPermissionPreset, final String oldDescription, final int oldState, final int oldCode
			, final String name, final String emailPermission, final String permissionPreset, final String description, final int currentState, final int responseCode ) {
		values.clear();
		if (oldState!=currentState) {
			values.put( "_currentstate", currentState );
			if (currentState==2) {
				queueUpdate(rowUrl);
				return this;
			}
		}
		if (!TextUtils.equals(oldName, name)) values.put( "name", name );
		if (!TextUtils.equals(oldEmailPermission, emailPermission)) values.put( "mailpermission", emailPermission );
		if (!TextUtils.equals(oldPermissionPreset, permissionPreset)) values.put( "preset", permissionPreset );
		if (!TextUtils.equals(oldDescription, description)) values.put( "description", description );
		if (oldCode!=responseCode) values.put( "_responsecode", responseCode );
		if (values.size()>0) queueUpdate(rowUrl);
		return this;
	}
	
	/**
	 * Compares a local record with a remote one and writes the remote value for every differing
	 * field. Example: local state 1 and remote state 2 queue only _currentstate 2 and skip the
	 * other 23 comparisons.
	 */
	public BatchOperationBuilder updateGroup(Uri rowUrl, GroupRecord local, GroupRecord remote) {
		values.clear();
		if (local.currentState!=remote.currentState) {
			values.put( "_currentstate", remote.currentState );
			if (remote.currentState==2) {
				queueUpdate(rowUrl);
				return this;
			}
		}
		if (!TextUtils.equals(local.groupName, remote.groupName)) values.put( "name", remote.groupName );
		if (!TextUtils.equals(local.description, remote.description)) values.put( "description", remote.description );
		if (!TextUtils.equals(local.whoCanJoin, remote.whoCanJoin)) values.put( "whocanjoin", remote.whoCanJoin );
		if (!TextUtils.equals(local.whoCanViewMembership, remote.whoCanViewMembership)) values.put( "whocanviewmembers", remote.whoCanViewMembership );
		if (!TextUtils.equals(local.whoCanViewGroup, remote.whoCanViewGroup)) values.put( "whocanviewgroup", remote.whoCanViewGroup );
		if (!TextUtils.equals(local.whoCanInvite, remote.whoCanInvite)) values.put( "whocaninvite", remote.whoCanInvite );
		// Boolean group settings become 1 or 0 in their columns.
		if (local.allowExternalMembers!=remote.allowExternalMembers) values.put( "allowexternal", remote.allowExternalMembers ? 1 : 0 );
		if (!TextUtils.equals(local.whoCanPostMessage, remote.whoCanPostMessage)) values.put( "whocanpost", remote.whoCanPostMessage );
		if (!TextUtils.equals(local.primaryLanguage, remote.primaryLanguage)) values.put( "lang", remote.primaryLanguage );
		if (local.allowWebPosting!=remote.allowWebPosting) values.put( "allowwebpost", remote.allowWebPosting ? 1 : 0 );
		// The message size is boxed as a Long before being put.
		if (local.maxMessageBytes!=remote.maxMessageBytes) values.put( "msgsize", Long.valueOf(remote.maxMessageBytes) );
		if (local.isArchived!=remote.isArchived) values.put( "isarchived", remote.isArchived ? 1 : 0 );
		if (local.archiveOnly!=remote.archiveOnly) values.put( "archiveonly", remote.archiveOnly ? 1 : 0 );
		if (!TextUtils.equals(local.messageModerationLevel, remote.messageModerationLevel)) values.put( "moderation", remote.messageModerationLevel );
		if (!TextUtils.equals(local.replyTo, remote.replyTo)) values.put( "replyto", remote.replyTo );
		if (!TextUtils.equals(local.customReplyTo, remote.customReplyTo)) values.put( "customreplyto", remote.customReplyTo );
		if (local.sendMessageDenyNotification!=remote.sendMessageDenyNotification) values.put( "denynotify", remote.sendMessageDenyNotification ? 1 : 0 );
		if (!TextUtils.equals(local.defaultMessageDenyNotificationText, remote.defaultMessageDenyNotificationText)) values.put( "defaultnotify", remote.defaultMessageDenyNotificationText );
		if (local.showInGroupDirectory!=remote.showInGroupDirectory) values.put( "showindirectory", remote.showInGroupDirectory ? 1 : 0 );
		if (local.allowGoogleCommunication!=remote.allowGoogleCommunication) values.put( "allowgooglecommnucation", remote.allowGoogleCommunication ? 1 : 0 );
		if (local.membersCanPostAsTheGroup!=remote.membersCanPostAsTheGroup) values.put( "memberscanpost", remote.membersCanPostAsTheGroup ? 1 : 0 );
		if (!TextUtils.equals(local.messageDisplayFont, remote.messageDisplayFont)) values.put( "font", remote.messageDisplayFont );
		if (local.responseCode!=remote.responseCode) values.put( "_responsecode", remote.responseCode );
		// As in the other update methods, identical records queue nothing.
		if (values.size()>0) queueUpdate(rowUrl);
		return this;
	}
	
	/**
	 * Another factory for the update-only builder.
	 */
	public static BatchOperationBuilder forRecordId(Context context, long rowId, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, rowId, batch);
	}
	
	/**
	 * Member update: state 2 sends only the state. Otherwise name, description and response code
	 * are compared.
	 */
	public BatchOperationBuilder updateMember(Uri rowUrl, final String oldName, final String oldDescription, final int oldIsOwner, final int oldState, final int oldCode
			, final String name, final String description, final int isOwner, final int currentState, final int responseCode ) {
		values.clear();
		if (oldState!=currentState) {
			values.put( "_currentstate", currentState );
			if (currentState==2) {
				queueUpdate(rowUrl);
				return this;
			}
		}
		if (!TextUtils.equals(oldName, name)) values.put( "name", name );
		if (!TextUtils.equals(oldDescription, description)) values.put( "description", description );
		if (oldCode!=responseCode) values.put( "_responsecode", responseCode );
		// The owner column is written only when the new state is 1, so an owner change that
		// arrives with any other state, such as 3, is not written.
		if (currentState == 1 && oldIsOwner != isOwner )
			values.put( "owner", isOwner );
		if (values.size()>0) queueUpdate(rowUrl);
		return this;
	}

	/**
	 * Queues the member insert through the GroupMemberRecord constructor.
	 */
	public static BatchOperationBuilder forMember(Context context, GroupMemberRecord member, ContentOperationBatch batch) {
		return new BatchOperationBuilder(context, member, batch);
	}
	
}
