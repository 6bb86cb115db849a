/*
 * Pulls users, groups, admin log events, aliases and group memberships through RESTConnector and
 * reconciles them with rows in the app's content provider. Fetch methods turn feed objects into
 * record lists and, when the server reports a further page, append a marker record flagged with
 * recordType or state 2 that carries the key returned for that page. Sync methods walk a sorted
 * local cursor and a sorted server list side by side, queuing inserts, updates and deletes in a
 * ContentOperationBatch. That batch is applied every 50 operations and once at the end. Refresh
 * methods re-fetch one user or group and write its old and new values in a single update.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.util.DateTime;
import com.nordanor.android.free.googleapps.console.datafeed.AdminLogList;
import com.nordanor.android.free.googleapps.console.datafeed.AdminLogList.AuditEvent;
import com.nordanor.android.free.googleapps.console.datafeed.AdminLogList.LogItem;
import com.nordanor.android.free.googleapps.console.datafeed.DataLink;
import com.nordanor.android.free.googleapps.console.datafeed.DataNotModifiedException;
import com.nordanor.android.free.googleapps.console.datafeed.GoogleAppsGroupDetailInfo;
import com.nordanor.android.free.googleapps.console.datafeed.GoogleAppsGroupFeed;
import com.nordanor.android.free.googleapps.console.datafeed.GoogleAppsGroupMemberFeed;
import com.nordanor.android.free.googleapps.console.datafeed.GoogleAppsUserFeed;
import com.nordanor.android.free.googleapps.console.datafeed.GroupList;
import com.nordanor.android.free.googleapps.console.datafeed.GroupMembersList;
import com.nordanor.android.free.googleapps.console.datafeed.RESTConnector;
import com.nordanor.android.free.googleapps.console.datafeed.UserList;
import com.nordanor.android.free.googleapps.console.datafeed.contacts.GoogleAppsContactFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAppsSync {
	/**
	 * Log tag built from the fully qualified class name.
	 */
	private static final String TAG = GoogleAppsSync.class.getName();
	
	/**
	 * verbose and debugEnabled are computed once from debugLevel when the class is initialized.
	 * Assigning debugLevel later does not change them, so turning debug logging on at run time
	 * means setting debugEnabled directly.
	 */
	public static int debugLevel = 0;
	public static boolean verbose = debugLevel > 1;
	public static boolean debugEnabled = debugLevel > 0;
  
	/**
	 * Fetches one page of users starting at startUserName and converts each feed entry with
	 * userFromFeed, which marks it recordType 1. When the list offers a further feed, a marker
	 * UserRecord is appended last, with recordType 2 and only userName and domain set. syncUsers
	 * treats that last record's name as the upper bound of the local range it reconciles.
	 */
	public static List<UserRecord> fetchUsers( String email,
			String domain, String authToken, Date lastSyncTime,String sourceId,
			String startUserName) throws IOException {
		UserList userList = RESTConnector.getUserList( domain,
				email, authToken, startUserName);
		List<UserRecord> userRecords = new ArrayList<UserRecord>();
		for (GoogleAppsUserFeed user : userList.users) {
			userRecords.add(userFromFeed(user, domain));
		}

		// A non-null feed from buildUserFeed is what becomes the next-page marker; when it is
		// null, the list ends with real users only.
		GoogleAppsUserFeed nextFeed = userList.buildUserFeed();
		if (nextFeed != null) {
			// marker record for the next page
			UserRecord nextUser = new UserRecord();
			nextUser.userName = nextFeed.getProperty("userEmail");
			nextUser.domain = domain;
			nextUser.recordType = 2;
			userRecords.add(nextUser);
		}
		return userRecords;
		
		
	}
 
	/**
	 * Same paging shape as fetchUsers, but the marker is flagged through currentState 2 instead of
	 * recordType, and real groups get currentState 1. The group's email is read from the groupId
	 * property.
	 */
	public static List<GroupRecord> fetchGroups( String email,
			String domain, String authToken,
			String startGroupEmail) throws IOException {
		GroupList groupList = RESTConnector.getGroupList(domain,
				email, authToken, startGroupEmail);
		List<GroupRecord> groupRecords = new ArrayList<GroupRecord>();
		for (GoogleAppsGroupFeed group : groupList.groups) {
			GroupRecord groupRec = new GroupRecord();
			groupRec.groupEmail = group.getProperty("groupId");
			groupRec.domain = domain;
			groupRec.groupName = group.getProperty("groupName");
			groupRec.emailPermission = group
					.getProperty("emailPermission");
			groupRec.permissionPreset = group
					.getProperty("permissionPreset");
			groupRec.description = group
					.getProperty("description");
			groupRec.currentState = 1;
			groupRecords.add(groupRec);
		}

		GoogleAppsGroupFeed nextFeed = groupList.getGroupFeed();
		if (nextFeed != null) {
			// marker record for the next page
			GroupRecord nextGroup = new GroupRecord();
			nextGroup.groupEmail = nextFeed.getProperty("groupId");
			nextGroup.domain = domain;
			nextGroup.currentState = 2;
			groupRecords.add(nextGroup);
		}
		return groupRecords;
	}

	/**
	 * Fetches admin audit log entries and flattens them: every AuditEvent inside a LogItem becomes
	 * its own ActivityRecord, so an item with three events yields three records that share
	 * entryId, actionDate, actor and IP address. Real records get state 1. If nextLogItem returns
	 * an item, a marker with state 2 is appended, carrying that item's id and its kind as
	 * eventType. A null list or null logItems gives an empty list with no marker.
	 */
	public static List<ActivityRecord> fetchLogEntries( String email,
			String domain, String authToken, String customerId,
			String eventName, String actorEmail, String runtime,
			String continuationToken, String startTime, String endTime)
					throws IOException {
		
		// A missing customerId costs one extra REST call, and getAdminLog then receives the
		// resolved value.
		if ( customerId == null) {
			customerId = RESTConnector.getCustomerId( email, domain,
					authToken);
		}
		
		if (debugEnabled) Log.d( TAG, "Syncing log for customerId: " + customerId + "\t lastTimestamp :" + startTime + "\t firstTimestamp: " + endTime +"\teventName " + eventName );
		
		AdminLogList logList = RESTConnector.getAdminLog(
				domain, email, authToken, customerId,
				eventName, actorEmail, continuationToken, startTime, endTime);
		if ( logList != null && logList.logItems != null ) {
			// The logged count adds one for a next pointer, e.g. 10 log items plus a next pointer
			// logs 11.
			if ( debugEnabled ) Log.d( TAG, "Rest Call returned  " + (logList.logItems.size() + ((logList.nextPointer != null)?1:0)));
		} else if ( debugEnabled ) Log.d( TAG, "NO NEW LOG RETURNED" ); 
		
		List<ActivityRecord> logEntries = new ArrayList<ActivityRecord>();
		if ( logList != null && logList.logItems != null )
		{
			for (LogItem logItem : logList.logItems) {
				for (AuditEvent event : logItem.events) {
					ActivityRecord logEvent = new ActivityRecord();
					logEvent.domain = domain;
					// DateTime.getValue gives the timestamp in milliseconds since the epoch.
					logEvent.actionDate = logItem.id.time.getValue();
					logEvent.adminUsername = logItem.actor.email;
					logEvent.eventType = event.eventType;
					logEvent.eventName = event.name;
					logEvent.entryId = logItem.id.uniqQualifier;
					logEvent.ipAddress = logItem.ipAddress;
					logEvent.encodeParams(event.parameters);
					logEvent.state = 1;
					logEntries.add(logEvent);
				}
			}
		}
		
		// The null guard keeps an empty response from dereferencing logList; without a next item
		// no marker is added.
		final LogItem nextItem = logList != null ? logList.nextLogItem() : null;
		
		if ( debugEnabled ) Log.d(TAG, "NEXT LogItem:" + nextItem);
		if (nextItem != null) {
			// marker entry for the next page
			ActivityRecord nextEntry = new ActivityRecord();
			nextEntry.domain = domain;
			nextEntry.entryId = nextItem.id.uniqQualifier;
			nextEntry.eventType = nextItem.kind;
			nextEntry.state = 2;
			logEntries.add(nextEntry);
		}
		return logEntries;
	}

	/**
	 * Reconciles one page of server users, as returned by fetchUsers, with the local users of the
	 * same domain. The server list must be ascending by userName in String.compareTo order, like
	 * the cursor. The class-level lock keeps two calls from merging at once. Example: local rows
	 * a, c, d and server records b, c, e, where e is the marker. a < b deletes a, c > b adds b, c
	 * = c updates c, d < e deletes d, and the tail loop adds e, because the marker takes part in
	 * the merge like any other record.
	 */
	public static  synchronized void syncUsers(Context context,
			 String email,
			List<UserRecord> users, String startUserName) {
		ContentResolver resolver = context.getContentResolver();

		 
		ContentOperationBatch batch = new ContentOperationBatch(
				 context, resolver);
		Cursor c = null;
		if ( debugEnabled ) Log.d( TAG, "In SyncUsers");
		// An empty list returns before any query, so no local row is deleted even when the server
		// had no users.
		if ((users == null) || (users.size() == 0))
			return;
		// Start and End are both inclusive
		UserRecord lastRecord = users.get(users.size() - 1);
		// The last record fixes the domain filter for the whole merge and, when it is a marker,
		// the upper bound; every record is taken to share that domain.
		String domain = lastRecord.domain;
		// startUserName is used as the inclusive lower bound. If it is null, the empty string is
		// used, which sorts before every name, so the range starts at the beginning.
		String startUser = null != startUserName ? startUserName : "";
		String endUser = lastRecord.userName;
		String where = "username>=? and username<=? and domain=?";
		String[] parms = { startUser , endUser, domain };
		// With a marker, the range stops at the marker's name, so rows belonging to later pages
		// are left alone. A local row equal to the marker's name is matched against the marker
		// itself.
		if ( lastRecord.recordType != 2 )
		{
			// no next page: everything from the start belongs to this result
			where = "username>=? and domain=?";
			parms = new String[] { startUser, domain };
		}
		try {
			// Ordering by username asc is what lets the loop below step through the cursor and the
			// server list in parallel.
			c = resolver.query(UsersContract.CONTENT_URI,
					UserSummaryColumns.PROJECTION, where, parms, "username asc");

			int localPos = 0;
			// Walk the sorted local rows and the sorted server records side by side
			while (c.moveToNext()) {
				// Flushes in chunks of 50. The check runs once per local row, and one row can
				// trigger several adds, so a batch may go somewhat above 50 before it is applied.
				if (batch.operationCount() >= 50) {
					batch.applyOperations();
				}
				String userName = c.getString(1);
				long rowId = c.getLong(0);

				// One local row may need several passes. Each pass that adds a server record
				// advances localPos and compares the same row again, until the row is matched or
				// deleted.
				boolean processed = false;
				while (!processed) {
					if (localPos == users.size()) {
						// no server record left for this local row
						deleteUser( context, rowId, batch);
						processed = true;
					} else {
						UserRecord serverRecord = users.get(localPos);
						// A negative value means the local name sorts before the current server
						// record. No server record matches that row, so it is deleted. A positive
						// value means the server record is not stored locally yet, so it is added
						// (or skipped when flagged deleted) and the same local row is compared again
						// against the next server record.
						int cmpval = userName.compareTo(serverRecord.userName );
						if (cmpval == 0) {
							// A matching name whose server record is flagged deleted removes the
							// local row instead of updating it.
							if ( !serverRecord.isDeleted()) {
								if ( debugEnabled ) Log.d( TAG, "update user 1: " + localPos + "\t" + serverRecord);
								// Server has changed data, write it from to the
								// provider
								updateUser(context, resolver, serverRecord
										, rowId, batch);
							} else
							{
								if ( debugEnabled ) Log.d( TAG, "delete user 1: " + localPos + "\t" + serverRecord);
								deleteUser( context, rowId, batch);
							}
							localPos++;
							processed = true;
						} else {
							if (cmpval < 0) {
								if ( debugEnabled ) Log.d( TAG, "delete user 2: " + localPos + "\t" + serverRecord);
								deleteUser( context, rowId, batch);
								processed = true;
							}
							else
							{
								// A deleted server record is still consumed by advancing localPos,
								// without touching the provider.
								if ( !serverRecord.isDeleted()) {
									if ( debugEnabled ) Log.d( TAG, "add user 1: " + localPos + "\t" + serverRecord);
									addUser( context, serverRecord, batch);
					 			}
								localPos++;

							}
						}
					}
				}

			}
			// Server records past the last local row are all new. Deleted ones are skipped, and
			// the 50-operation flush is checked after each record.
			for ( ; localPos < users.size(); localPos++) {
				UserRecord serverRecord = users.get(localPos);
				if (!serverRecord.isDeleted()) {
					if ( debugEnabled ) Log.d( TAG, "add user 2: " + localPos + "\t" + serverRecord);
					addUser( context, serverRecord, batch);
				}
				if (batch.operationCount() >= 50) {
					batch.applyOperations();
				}
			}

		} catch (Throwable e1) {
			// Any failure, including one from the query or from a mid-merge flush, is only logged.
			// Operations queued before it are still applied by the final applyOperations, so a
			// partial merge can be written.
			Log.wtf( TAG, e1);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		batch.applyOperations();
		if ( debugEnabled ) Log.d( TAG, "Sync users done");
		
	}
	
	/**
	 * Group counterpart of syncUsers, using the same side-by-side merge on email. Unlike the user
	 * merge, the range is always closed: it runs from the first record's email to the last
	 * record's email, so local groups sorting before the first server group are not touched. The
	 * marker with currentState 2, when present, sits at the end and is merged like a normal group.
	 */
	public static void syncGroups(Context context,
			 String email,
			List<GroupRecord> groups) {
		ContentResolver resolver = context.getContentResolver();

		 
		ContentOperationBatch batch = new ContentOperationBatch(
				 context, resolver);
		Cursor c = null;
		if ( debugEnabled ) Log.d( TAG, "In SyncGroups");
		if ((groups == null) || (groups.size() == 0))
			return;
		// Start and End are both inclusive
		GroupRecord firstRecord = groups.get(0);
		GroupRecord lastRecord = groups.get(groups.size() - 1);
		String domain = lastRecord.domain;
		String startGroup = firstRecord.groupEmail;
		String endGroup = lastRecord.groupEmail;
		String where = "email>=? and email<=? and domain=?";
		String[] parms = { startGroup , endGroup, domain };
		try {
			c = resolver.query(GroupsContract.CONTENT_URI,
					GroupSummaryColumns.PROJECTION, where, parms, "email asc");

			int localPos = 0;
			// Walk the sorted local rows and the sorted server records side by side
			while (c.moveToNext()) {
				if (batch.operationCount() >= 50) {
					batch.applyOperations();
				}
				String groupEmail = c.getString(1);
				long rowId = c.getLong(0);

				boolean processed = false;
				while (!processed) {
					if (localPos == groups.size()) {
						// no server record left for this local row
						deleteGroup( context, rowId, batch);
						processed = true;
					} else {
						GroupRecord serverRecord = groups.get(localPos);
						// Same reading as in the user merge: a negative value deletes the local
						// row, and a positive one adds the server group and compares the same row
						// again.
						int cmpval = groupEmail.compareTo(serverRecord.groupEmail);
						if (cmpval == 0) {
							if ( !serverRecord.isDeleted()) {
								if ( debugEnabled ) Log.d( TAG, "update group 1: " + localPos + "\t" + serverRecord);
								// Server has changed data, write it from to the
								// provider
								updateGroup(context, resolver, email, serverRecord
										, rowId, batch);
							} else 
							{
								if ( debugEnabled ) Log.d( TAG, "delete group 1: " + localPos + "\t" + serverRecord);
								deleteGroup( context, rowId, batch);
							}
							localPos++;
							processed = true;
						} else {
							if (cmpval < 0) {
								if ( debugEnabled ) Log.d( TAG, "delete group 2: " + localPos + "\t" + serverRecord);
								deleteGroup( context, rowId, batch);
								processed = true;
							}
							else
							{
								if ( !serverRecord.isDeleted()) {
									if ( debugEnabled ) Log.d( TAG, "add group 1: " + localPos + "\t" + serverRecord);
									addGroup( context, serverRecord, batch);
					 			}
								localPos++;

							}
								
						}
							
						}
					}
				}
			for ( ; localPos < groups.size(); localPos++) {
				GroupRecord serverRecord = groups.get(localPos);
				if (!serverRecord.isDeleted()) {
					if ( debugEnabled ) Log.d( TAG, "add group 2: " + localPos + "\t" + serverRecord);
					addGroup( context, serverRecord, batch);
				}
				if (batch.operationCount() >= 50) {
					batch.applyOperations();
				}
			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		batch.applyOperations();
		if ( debugEnabled ) Log.d( TAG, "Sync groups done");
		
	}
	
	/**
	 * Writes fetched log records into the activities table, keyed by entryId within a domain.
	 * Existing rows are looked up in one query. Each record is then either inserted or used to
	 * upgrade an existing row. When readonly is set, incoming state 1 becomes 3, and existing rows
	 * are never updated.
	 */
	public static void syncLogs(Context context,
			 String email,
			List<ActivityRecord> logEntries,boolean readonly) {
		if ( logEntries == null || logEntries.size() == 0 ) {
			return;
		}
		if ( debugEnabled ) Log.d( TAG, "Sync log entries for : " + logEntries);
		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch(
				context, resolver);
		
		if (debugEnabled)
			Log.d(TAG, "In SyncLogs");
		
		// entry id -> { row id, current state }
		Map<Long,Object[]> allLogs = new HashMap<Long,Object[]>();
		// Builds an IN clause with one placeholder per record. Three records give 'entryid in (
		// ?,?,?) and domain=?', with parms holding the three ids and then the domain, which is why
		// parms has one extra slot.
		StringBuffer where = new StringBuffer("entryid in ( ");
		String domain = null;
		String[] parms = new String[logEntries.size() +1];
		int i = 0;

		for ( ActivityRecord ev : logEntries )
		{
			parms[i] = ev.entryId  + "";
			// domain ends up as the last record's domain, and it filters the lookup for every
			// record.
			domain = ev.domain;
			if ( i == 0 ) {
				where.append('?');
			} else {
				where.append(",?");
			}
			i++;
			
		}
		where.append( ") and domain=?" );
		parms[i] = domain;
		Cursor cursor = null;
		try {
			// A failure here is logged and leaves allLogs partly or wholly empty. The loop below
			// then treats the missing records as new and inserts them.
			cursor = resolver.query(ActivitiesContract.CONTENT_URI,
					LogColumns.PROJECTION, where.toString(), parms, "entryid ASC");
			
			while ( cursor.moveToNext() )
			{
				Object [] rec = new Object[2];
				rec[0] = cursor.getLong(0);
				rec[1] = cursor.getInt(1);
				// Keyed by column 2, the entry id; when several rows share an entry id, the row
				// read last wins. allLogs is filled only once, so records queued further down are
				// not visible to later records with the same entryId, and each of those is queued
				// as its own insert.
				allLogs.put(cursor.getLong(2), rec);
			}
		} catch ( Throwable t )
		{
			Log.wtf( TAG, t);
		}
		finally
		{
			if ( cursor != null)
				cursor.close();
		}
		
		for ( ActivityRecord logEntry : logEntries ) 
		{
			Object rec [] = allLogs.get(logEntry.entryId);
			// The readonly rewrite happens before the check below, which needs state 1. So in
			// readonly mode a stored row is never upgraded, while new rows are still inserted,
			// with state 3.
			if ( readonly && logEntry.state == 1)
				logEntry.state = 3;
			if ( rec != null )
			{
				// An existing row is replaced only when its stored state is not 1 and the incoming
				// record is a full entry with state 1, for example a stored marker with state 2
				// receiving the real data. Rows already at state 1, and incoming markers, leave
				// the table unchanged. The update is applied at once instead of waiting for the
				// 50-operation flush.
				if ( (Integer) rec[1] != 1 && logEntry.state == 1)
				{
					updateLogEntry(context, resolver, logEntry, (Long)rec[0], batch);
					batch.applyOperations();
				}
			}
			else
			{
				if ( debugEnabled ) Log.d( TAG, "adding log");
				addLogEntry( context, email, logEntry.domain, logEntry, batch);
			}
			if ( batch.operationCount() >= 50 ) batch.applyOperations();
		}
		batch.applyOperations();
		if (debugEnabled)
			Log.d(TAG, "Sync logs done");
	}
	/**
	 * Queues an insert through BatchOperationBuilder.forEntry, which is handed only the context,
	 * the entry and the batch.
	 */
	private static void addLogEntry(Context context,
			 String email,
			String domain, ActivityRecord logEntry
			, ContentOperationBatch batch) {
		BatchOperationBuilder.forEntry(context, logEntry, batch);
		
	}
	
	/**
	 * Re-reads the stored row by _id and hands its current values, plus the entry's new values, to
	 * a builder bound to rowID, so the update carries both old and new data. The column indexes
	 * must match LogIdColumns.PROJECTION. updateEntry is called only while the row is still
	 * present.
	 */
	private static void updateLogEntry(Context context,
			ContentResolver resolver,ActivityRecord entry, long rowID,
			ContentOperationBatch batch) {
		Cursor c2 = resolver.query(ActivitiesContract.CONTENT_URI, LogIdColumns.PROJECTION,
				"_id=?", new String[] {
						String.valueOf(rowID) }, null);
		final BatchOperationBuilder builder = BatchOperationBuilder.forUpdateRow(context, rowID, batch);
		try {
			while (c2.moveToNext()) {
				long itemId = c2.getLong(0);

				Uri existingUri = ContentUris
						.withAppendedId(ActivitiesContract.CONTENT_URI, itemId);
				builder.updateEntry(existingUri,c2.getLong(10),c2.getString(1)
						,c2.getLong(2),c2.getString(3),c2.getString(4),c2.getString(9)
						,c2.getString(5),c2.getString(6),c2.getInt(7),c2.getInt(8),entry.entryId
						,entry.domain,entry.actionDate,entry.adminUsername,entry.ipAddress,entry.eventName,entry.eventType,entry.params,entry.state,entry.responseCode);
			}
		} finally {

			c2.close();
		}

	}
	
	/**
	 * Same old-and-new pattern for a user row. Stored values are read in the order firstName (3),
	 * lastName (4), domain (1), recordType (7), state (8), the 0/1 flags at 9 to 13, etag (14) and
	 * photo (15). They match the server fields passed after them. These indexes follow
	 * UserFullColumns.PROJECTION, as do the ones in queryUser.
	 */
	private static void updateUser(Context context,
			ContentResolver resolver, UserRecord serverUserRecord,
			long rowID, ContentOperationBatch batch) {
		Cursor c2 = resolver.query(UsersContract.CONTENT_URI, UserFullColumns.PROJECTION,
				"_id=?", new String[] {
						String.valueOf(rowID) }, null);
		final BatchOperationBuilder builder = BatchOperationBuilder.forRow(context, rowID, batch);
		try {
			while (c2.moveToNext()) {
				long itemId = c2.getLong(0);

				Uri existingUri = ContentUris
						.withAppendedId(UsersContract.CONTENT_URI, itemId);
				builder.updateUser(existingUri,
						c2.getString(3), c2.getString(4), c2.getString(1), c2.getInt(7),
						c2.getInt(8), 
						c2.getInt(9) == 1, c2.getInt(10) == 1, 
						c2.getInt(11) == 1, 
						c2.getInt(12) == 1, c2.getInt(13)==1, c2.getString(14),c2.getBlob(15),serverUserRecord.firstName,
						serverUserRecord.lastName, serverUserRecord.domain, serverUserRecord.recordType,
						serverUserRecord.state, serverUserRecord.isAdmin,serverUserRecord.isSuspended,serverUserRecord.changePasswordAtNextLogin,serverUserRecord.agreedToTerms,serverUserRecord.ipWhitelisted,serverUserRecord.etag,serverUserRecord.photo
						);
			}
		} finally {

			c2.close();
		}

	}

	/**
	 * Updates only the basic group fields. Stored columns 3 to 8 are passed as old values and
	 * paired by position with the server's groupName, emailPermission, permissionPreset,
	 * description, currentState and responseCode.
	 */
	private static void updateGroup(Context context,
			ContentResolver resolver, String email, GroupRecord serverGroup,
			long rowID, ContentOperationBatch batch) {
		Cursor c2 = resolver.query(GroupsContract.CONTENT_URI, GroupUpdateColumns.PROJECTION,
				"_id=?", new String[] {
						String.valueOf(rowID) }, null);
		final BatchOperationBuilder builder = BatchOperationBuilder.forUpdateRow(context, rowID, batch);
		try {
			while (c2.moveToNext()) {
				long itemId = c2.getLong(0);

				Uri existingUri = ContentUris
						.withAppendedId(GroupsContract.CONTENT_URI, itemId);
				builder.updateGroupBasic( existingUri, c2.getString(3), c2.getString(4), c2.getString(5), c2.getString(6), c2.getInt(7), c2.getInt(8), 
						serverGroup.groupName, serverGroup.emailPermission, 
						serverGroup.permissionPreset, serverGroup.description, 
						serverGroup.currentState, serverGroup.responseCode);
			}
		} finally {

			c2.close();
		}

	}
	
	/**
	 * Only queues the delete; the row stays until the batch is applied.
	 */
	private static void deleteUser(Context context,
			long _id, ContentOperationBatch batch) {
		batch.addOperation(BatchOperationBuilder
				.newDelete(ContentUris.withAppendedId(UsersContract.CONTENT_URI, _id), true)
				.build());

	}
	
	private static void deleteGroup(Context context,
			long _id, ContentOperationBatch batch) {
		batch.addOperation(BatchOperationBuilder
				.newDelete(ContentUris.withAppendedId(GroupsContract.CONTENT_URI, _id), true)
				.build());

	}
	
	/**
	 * Deletes by membership row id, as collected by queryMemberships or queryGroupMembers.
	 */
	private static void deleteGroupMember(Context context,
			long _id, ContentOperationBatch batch) {
		batch.addOperation(BatchOperationBuilder
				.newDelete(ContentUris.withAppendedId(MembersContract.CONTENT_URI, _id), true)
				.build());

	}

	/**
	 * Inserts a user unless a row with the same username already exists; in that case the row is
	 * updated instead. So a stored name, such as a placeholder from addGroupMember, is not
	 * inserted twice. The lookup filters on username only, not domain. It sees only rows already
	 * in the provider, not inserts still waiting in a batch.
	 */
	private static void addUser(Context context,
			UserRecord u, ContentOperationBatch batch) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(UsersContract.CONTENT_URI, UserSummaryColumns.PROJECTION,
				"username=?", new String[] { u.userName },
				"username asc");
		try {
			if (c.moveToFirst())
				updateUser( context, resolver, u, c.getLong(0), batch);
			else
				BatchOperationBuilder.forUser(context, u, batch);
		} finally {
			c.close();
		}
	}
	
	/**
	 * Queues an insert without checking for an existing row with the same email.
	 */
	private static void addGroup(Context context,
			GroupRecord g, ContentOperationBatch batch) {
		BatchOperationBuilder.forGroup(context, g, batch);
		
	}

	/**
	 * Reads column 0 of the first row from NewestLogColumns for stored entries of the domain in
	 * state 1, adds one millisecond, and formats the result as RFC 3339. The DateTime has dateOnly
	 * false and a zero offset, so the text is in UTC. For example, a stored 1000 gives the instant
	 * 1001 ms after the epoch. Returns null when no row comes back or the query fails.
	 */
	public static String getNewerTimestamp(Context context, String domain) {
		Cursor cursor = null;

		ContentResolver resolver = context.getContentResolver();

		try {

			cursor = resolver.query(ActivitiesContract.CONTENT_URI,
					NewestLogColumns.PROJECTION, "_currentstate=1 AND domain=?",
					new String[] { domain }, null);

			while (cursor.moveToNext()) {
				String timeStr = new DateTime(false, cursor.getLong(0) + 1, 0)
						.toStringRfc3339();
				return timeStr;

			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;

	}

	/**
	 * Mirror of getNewerTimestamp, using OldestLogColumns and subtracting one millisecond, so a
	 * stored 1000 becomes 999.
	 */
	public static String getOlderTimestamp(Context context, String domain) {
		Cursor cursor = null;

		ContentResolver resolver = context.getContentResolver();

		try {

			cursor = resolver.query(ActivitiesContract.CONTENT_URI,
					OldestLogColumns.PROJECTION, "_currentstate=1 AND domain=?",
					new String[] { domain }, null);

			while (cursor.moveToNext()) {
				String timeStr = new DateTime(false, cursor.getLong(0) - 1, 0)
						.toStringRfc3339();

				return timeStr;

			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return null;

	}
	
	
	public static String getDomainOfAccount(Account account) {
		// A null account gives null instead of reaching extractDomain.
		return (null == account) ?  null  : extractDomain(account.name);
	}
	
	/**
	 * Returns the text after the first '@'. Without an '@', indexOf gives -1 and the whole string
	 * comes back; a null email throws NullPointerException.
	 */
	public static String extractDomain(String email) {
		return email.substring(email.indexOf("@") + 1);
	}
	/**
	 * Loads the first user row matching selection into a new UserRecord. The result is never null:
	 * with no match, every field keeps its default, so callers test userName for null to learn
	 * that the user is missing. Column indexes follow UserFullColumns.PROJECTION; recordType,
	 * state and photo are not read.
	 */
	public static UserRecord queryUser(Context context,
			String domain, String selection, String [] selectionParams,
			Date oldestDate, String prefsValue) {
		ContentResolver resolver = context.getContentResolver();

		UserRecord user = new UserRecord(); 
		
		Cursor cursor = resolver.query(UsersContract.CONTENT_URI,
				UserFullColumns.PROJECTION, selection, selectionParams, null);

		try {
			
			if ( cursor.moveToNext() ) {
				user.id = cursor.getLong(0);
				user.isAdmin = cursor.getInt(9) == 1;
				user.userName = cursor.getString(2);
				user.isSuspended = cursor.getInt(10) == 1;
				user.changePasswordAtNextLogin = cursor.getInt(11) == 1;
				user.firstName = cursor.getString(3);
				user.lastName = cursor.getString(4);
				user.agreedToTerms = cursor.getInt(12) == 1;
				user.ipWhitelisted = cursor.getInt(13) == 1;
				user.domain = cursor.getString(1);
				user.etag = cursor.getString(14);
			}

		} finally {
			cursor.close();
		}

		return user;

	}

	/**
	 * Same never-null contract as queryUser, checked through groupEmail. Columns 0 to 28 of
	 * GroupFullColumns are copied, with 0/1 integers turned into booleans.
	 */
	public static GroupRecord queryGroup(Context context, 
			String queryExpr, String[] selectionParams, Date nextSyncTime,
			String nextPage) {
		ContentResolver resolver = context.getContentResolver();
		GroupRecord grecord = new GroupRecord();
		Cursor cursor = resolver.query(GroupsContract.CONTENT_URI,
				GroupFullColumns.PROJECTION, queryExpr,
				selectionParams, null);
		try {
			if ( cursor.moveToNext() ) {
				grecord.groupId = cursor.getLong(0);
				grecord.groupEmail = cursor.getString(2);
				grecord.groupName = cursor.getString(3);
				grecord.emailPermission = cursor.getString(4);
				grecord.currentState = cursor.getInt(7);
				grecord.responseCode = cursor.getInt(8);
				grecord.permissionPreset = cursor.getString(5); 
				grecord.description = cursor.getString(6);
				grecord.domain = cursor.getString(1);
				grecord.whoCanJoin = cursor.getString(9);
				grecord.whoCanViewMembership = cursor.getString(10);
				grecord.whoCanViewGroup = cursor.getString(11);
				grecord.whoCanInvite = cursor.getString(12);
				grecord.allowExternalMembers = cursor.getInt(13) == 1;
				grecord.whoCanPostMessage = cursor.getString(14);
				grecord.allowWebPosting = cursor.getInt(15) == 1;
				grecord.primaryLanguage = cursor.getString(16);
				grecord.maxMessageBytes = cursor.getInt(17);
				grecord.isArchived = cursor.getInt(18) == 1;
				grecord.archiveOnly = cursor.getInt(19) == 1;
				grecord.messageModerationLevel = cursor.getString(20);
				grecord.replyTo = cursor.getString(21);
				grecord.customReplyTo = cursor.getString(22);
				grecord.sendMessageDenyNotification = cursor.getInt(23) == 1;
				grecord.defaultMessageDenyNotificationText = cursor.getString(24);
				grecord.showInGroupDirectory = cursor.getInt(25) == 1;
				grecord.allowGoogleCommunication = cursor.getInt(26) == 1;
				grecord.membersCanPostAsTheGroup = cursor.getInt(27) == 1;
				grecord.messageDisplayFont = cursor.getString(28);
			}

		} finally {
			cursor.close();
		}

		return grecord;

	}

	/**
	 * True for a network that is connected or still connecting; false when the system reports no
	 * active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	/**
	 * Re-fetches one user and its contact photo, then writes the differences to that user's row. A
	 * DataNotModifiedException raised in the fetch block returns existingUser unchanged, with no
	 * write. The update passes every stored field followed by every new field. If building or
	 * applying it fails, the message is shown as a long toast and the fetched record is still
	 * returned, so the caller can hold values the provider did not receive.
	 */
	public static synchronized UserRecord refreshUser(Context context,
			String domain, UserRecord existingUser, String email,
			String authToken, String cpToken,
			Date oldestDate) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch(
				context, resolver);

		UserRecord newUser = existingUser;
		Uri existingUri = ContentUris.withAppendedId(UsersContract.CONTENT_URI, existingUser.id);
		
		final BatchOperationBuilder builder = BatchOperationBuilder.forRow(context, existingUser.id, batch);
		
		String toastText = null;
		try {
			newUser = fetchUser(domain, existingUser.userName, email, authToken,
					oldestDate);
			GoogleAppsContactFeed contactFeed = RESTConnector
					.getContactFeed(domain, existingUser.userName, email,
							cpToken, existingUser.etag);
			// With no contact feed, newUser keeps the photo and etag that userFromFeed took from
			// the user feed.
			if (contactFeed != null) {
				DataLink photoLink = contactFeed.getPhotoLink();
				// only download the photo when its etag changed
				if ((photoLink != null) && (photoLink.etag != null))
						if ((existingUser.etag == null) || 
							(!photoLink.etag.equals(existingUser.etag)))
							newUser.photo = RESTConnector.getUserPhoto(
								photoLink.uri, cpToken, existingUser.etag);
				 
				// The stored etag is replaced whenever a contact feed is returned, so the next
				// refresh compares against this value; without a photo link there is none.
				newUser.etag = photoLink != null ? photoLink.etag : null;
			}
		} catch (DataNotModifiedException e) {
			return existingUser;
		}
		
		try {
			builder.updateUser(existingUri,
					existingUser.firstName, existingUser.lastName, existingUser.domain, existingUser.recordType,
					existingUser.state, existingUser.isAdmin,existingUser.isSuspended,existingUser.changePasswordAtNextLogin,existingUser.agreedToTerms,existingUser.ipWhitelisted,existingUser.etag,existingUser.photo,
					newUser.firstName, newUser.lastName, newUser.domain,newUser.recordType,
					newUser.state, newUser.isAdmin,newUser.isSuspended, newUser.changePasswordAtNextLogin, newUser.agreedToTerms, newUser.ipWhitelisted, newUser.etag,newUser.photo );
			batch.applyOperations();
		} catch (Exception e) {
			toastText = e.getMessage();
			e.printStackTrace();
			Toast toast = Toast.makeText(context,toastText, Toast.LENGTH_LONG);
			toast.show();

		}

		return newUser;

	}
	
	/**
	 * Returns a user's stored aliases sorted by alias text, the order syncAliases merges in. A
	 * null username gives an empty list, and a failed query gives whatever was read before the
	 * failure.
	 */
	public static List<GoogleAppsUserAlias> queryAliases( Context context,
			String username) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c1 = null;
	
		
		List<GoogleAppsUserAlias> aliases = new ArrayList<GoogleAppsUserAlias>();

		if(username == null) return aliases;
		
		try {
			c1 = resolver.query(AliasesContract.CONTENT_URI,
					AliasColumns.PROJECTION, 
					"username=? ", 
					new String[] { username },
					"useralias asc");
			while (c1.moveToNext()) {
				GoogleAppsUserAlias uentry = new GoogleAppsUserAlias();
				uentry.alias = c1.getString( 2);
				uentry.id = c1.getLong( 0 );
				aliases.add(uentry);
			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return aliases;

	}
	
	/**
	 * Returns the user-type memberships (groupmembertype 0) of memberId, sorted by the email
	 * column for syncUserMemberships. isGroup is always false here.
	 */
	public static List<GroupMemberRecord> queryMemberships( Context context,
			String memberId) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c1 = null;

		List<GroupMemberRecord> groupRecords = new ArrayList<GroupMemberRecord>();

		if(memberId == null) return groupRecords;
		
		try {
			c1 = resolver.query(MembersContract.CONTENT_URI,
					MembershipColumns.PROJECTION, 
					"memberid=? AND groupmembertype=0", 
					new String[] { memberId },
					"email asc");
			while (c1.moveToNext()) {
				GroupMemberRecord mrecord = new GroupMemberRecord();
				mrecord.id = c1.getLong( 0 );
				mrecord.domain = c1.getString( 3 );
				mrecord.memberId = c1.getString( 1 );
				mrecord.groupEmail = c1.getString( 2 );
				mrecord.groupName = c1.getString( 4 );
				mrecord.description = c1.getString( 5 );
				int directMember = c1.getInt( 6 );
				mrecord.directMember = directMember == 1;
				mrecord.isGroup = false;
				groupRecords.add(mrecord);
			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return groupRecords;

	}

	/**
	 * Merges the server's alias list for one user into the stored aliases, using String.compareTo
	 * on the alias text. Both lists must be in the same ascending order: the local one is sorted
	 * by its query, and the server one is used as returned. Matched aliases are kept as they are;
	 * only adds and deletes are queued. Example: server b, c against local a, c deletes a, adds b
	 * and keeps c.
	 */
	public static  synchronized void syncAliases(Context context,
			 String email,
			String domain, String userName, String authToken,
			Date oldestDate, String nextPage) throws IOException {
		 List<GoogleAppsUserAlias> aliases = queryAliases( context,userName);

		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch(
				context, resolver);

		if ( debugEnabled ) Log.d( TAG, "In updateAliasesForUser");

		// fetchAliases runs outside the try block, so an IOException leaves the method before
		// anything is queued or applied.
		List<GoogleAppsUserAlias> serverAliases = fetchAliases(
				userName, domain, email, authToken, oldestDate, nextPage);

		try {
			int i = 0;
			int j = 0;
			GoogleAppsUserAlias sentry;
			GoogleAppsUserAlias exentry = null;
			// Merge server aliases with the local ones: add missing, delete stale
			while ((i < serverAliases.size()) && (j < aliases.size())) {

				sentry = serverAliases.get(i);
				exentry = aliases.get(j);

				int cmpval = sentry.alias.compareTo(exentry.alias);
				if (cmpval == 0) {
					i++;
					j++;
				} else if (cmpval < 0) {
					BatchOperationBuilder.forAlias( context, serverAliases.get(i), batch); 
					i++;
				} else {
					long aliasId = aliases.get(j).id;
					j++;
					deleteAlias(context, aliasId, batch);

				}

			}
			// Leftover server aliases are all new, and leftover local ones are all stale.
			for (; i < serverAliases.size(); i++) {
				BatchOperationBuilder.forAlias( context, serverAliases.get(i), batch); 
			}

			for (; j < aliases.size(); j++) {
				deleteAlias( context, aliases.get(j).id, batch);
			}
		} catch (Throwable e1) {
			// Errors are logged, and whatever was queued before them is still applied below.
			Log.wtf( TAG, e1);
		}
		batch.applyOperations();
		if ( debugEnabled ) Log.d( TAG, "updateAliasesForUser done");
	}
	
	/**
	 * Merges the server's group list for one user into the local memberships, ordered by
	 * compareByGroupEmail. fetchGroupMemberships sorts the server side; the local side comes sorted
	 * by email.
	 */
	public static  synchronized void syncUserMemberships(Context context,
			 String email,  String domain, String userName, 
			String authToken, Date oldestDate,
			String customerId) throws IOException {
		List<GroupMemberRecord> groupMembers = queryMemberships( context,userName);
		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch( context, resolver);

		if ( debugEnabled ) Log.d( TAG, "In updateGroupsForUser");

		// Fetched outside the try, so an IOException propagates before anything is queued. A null
		// result from the server becomes an empty list, and the tail loop then deletes every
		// stored user membership of this user.
		List<GroupMemberRecord> serverGroupMembers = fetchGroupMemberships(userName, domain,
				email, authToken);

		try {
			int i = 0;
			int j = 0;
			GroupMemberRecord sentry;
			GroupMemberRecord exentry = null;
			// Merge server memberships with the local ones: update, add or delete
			while ((i < serverGroupMembers.size()) && (j < groupMembers.size())) {

				sentry = serverGroupMembers.get(i);
				exentry = groupMembers.get(j);

				// Equal group emails mean the same membership. The stored row is updated with the
				// server record's values, including the currentState 4 set by
				// fetchGroupMemberships.
				int cmpval = sentry.compareByGroupEmail(exentry);
				if (cmpval == 0) {
					updateGroupMember(context, resolver, email, sentry, 
							exentry.id, batch);
					i++;
					j++;
				} else if (cmpval < 0) { 
					// A server membership missing locally is added; addGroupMember may first queue
					// a placeholder user for it.
					addGroupMember( context, email, serverGroupMembers.get(i), batch);
					i++;
				} else {
					deleteGroupMember(context, groupMembers.get(j).id, batch);
					j++;
				}

			}
			for (; i < serverGroupMembers.size(); i++) {
				addGroupMember(context, email, serverGroupMembers.get(i), batch);

			}

			for (; j < groupMembers.size(); j++) {
				deleteGroupMember(context, groupMembers.get(j).id, batch);
			}
		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		}
		batch.applyOperations();
		if ( debugEnabled ) Log.d( TAG, "updateAliasesForUser done");
	}

	/**
	 * Updates one membership row. Stored columns 3, 5, 6, 7 and 8 are passed as old values and
	 * paired by position with the server's groupName, description, owner flag as 1 or 0,
	 * currentState and responseCode.
	 */
	private static void updateGroupMember(Context context,
			ContentResolver resolver, String email, 
			GroupMemberRecord curMember, long rowID,
			ContentOperationBatch batch) {
		Cursor c1 = resolver.query(MembersContract.CONTENT_URI, GroupMemberColumns.PROJECTION,
				"_id=?", new String[] {
						String.valueOf(rowID) }, null);
		final BatchOperationBuilder builder = BatchOperationBuilder.forRecordId( context, rowID, batch);
				 
		try {
			while (c1.moveToNext()) {
				final long itemId = c1.getLong(0);
				final Uri existingUri = ContentUris
						.withAppendedId(MembersContract.CONTENT_URI, itemId);
				builder.updateMember(existingUri,
						c1.getString(3),c1.getString(5),c1.getInt(6),c1.getInt(7),
						c1.getInt(8), 
						curMember.groupName,curMember.description ,curMember.isOwner?1:0, 
						curMember.currentState, curMember.responseCode);
			}
		} finally {
			c1.close();
		}

	}
	/**
	 * Before queuing the membership, makes sure the member has a row of its own. A user member is
	 * looked up by name with queryUser, and a group member by email with queryGroup. Both queries
	 * return an empty record when nothing matches, so the missing case shows as a null userName or
	 * groupEmail.
	 */
	private static void addGroupMember(Context context, 
			String email,
			GroupMemberRecord mrecord, ContentOperationBatch batch) {
		// make sure the member itself exists locally
		if ( !mrecord.isGroup ) {		
			UserRecord userRecord = queryUser( context, mrecord.domain,
					"username=? ", new String[] { mrecord.memberId },
					null, null);
			if ( userRecord == null || userRecord.userName == null) {
				// The empty record becomes a placeholder: the member id as username and recordType
				// 2, the same flag fetchUsers uses for its page marker.
				userRecord.userName = mrecord.memberId;
				userRecord.recordType = 2;
				addUser( context, userRecord, batch);
			}
		}
		else {
			GroupRecord grecord = queryGroup( context, 
					"email=? ", new String[] { mrecord.memberId },
					null, null);
			if ( grecord == null || grecord.groupEmail == null) {
				// Placeholder group with currentState 2, filled only with the member's email and
				// domain.
				grecord.groupEmail  = mrecord.memberId;
				grecord.domain = mrecord.domain;
				grecord.currentState = 2;
				addGroup( context, grecord, batch);
				
			}
		}
		
		// The membership insert is queued after any placeholder insert for its member.
		BatchOperationBuilder.forMember( context, mrecord, batch);
		
	}

	private static void deleteAlias(Context context,
			long _id, ContentOperationBatch batch) {
		batch.addOperation(BatchOperationBuilder
				.newDelete(ContentUris.withAppendedId(AliasesContract.CONTENT_URI, _id), true)
				.build());

	}
	
	/**
	 * Fetches one user feed, passing oldestDate to the REST call, and converts it with
	 * userFromFeed, so the record gets recordType 1. A DataNotModifiedException from getUserFeed
	 * passes straight to the caller.
	 */
	private static UserRecord fetchUser (String domain,
			String userName, String email, 
			String authToken, Date oldestDate) throws IOException, DataNotModifiedException {
		GoogleAppsUserFeed userFeed = RESTConnector.getUserFeed(
				 domain, userName, email, authToken,
				oldestDate); 
		return userFromFeed( userFeed, domain);
 
	}
	
	/**
	 * Group counterpart of refreshUser. prevEtag goes to the detail request, and a
	 * DataNotModifiedException returns existingGroup untouched. Otherwise the builder bound to
	 * existingGroup.groupId receives the whole old and new records. A failed write shows its
	 * message as a toast, and the freshly fetched group is still returned.
	 */
	public static GroupRecord refreshGroup(
			Context context,
			 String domain,
			GroupRecord existingGroup, String email,
			String authToken, Date oldestDate, String prevEtag) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch(
				context, resolver);

		
		GroupRecord newGroup = null;
		Uri existingUri = ContentUris.withAppendedId(GroupsContract.CONTENT_URI, existingGroup.groupId);
		final BatchOperationBuilder builder = BatchOperationBuilder.forUpdateRow(context, existingGroup.groupId
				,batch);
		String toastText = null;
		try {
			newGroup = fetchGroup( domain, existingGroup.groupEmail, email,
					authToken, oldestDate, prevEtag);
			 
		} catch (DataNotModifiedException e) {
			return existingGroup;
		}

		try {
			builder.updateGroup(existingUri, existingGroup, newGroup);
			batch.applyOperations();
		} catch (Exception e) {
			toastText = e.getMessage();
			Toast toast = Toast.makeText(context,toastText, Toast.LENGTH_LONG);
			toast.show();

		}

		return newGroup;
	}

	/**
	 * Fetches the group's detail info and converts it with groupFromDetail;
	 * DataNotModifiedException reaches refreshGroup unchanged.
	 */
	private static GroupRecord fetchGroup(String domain, String groupEmail,
			String email, String authToken, Date oldestDate, String prevEtag) throws IOException, DataNotModifiedException
			{
		GoogleAppsGroupDetailInfo groupDetailInfo = RESTConnector.getGroupDetailInfo( domain, groupEmail, email,
				authToken, oldestDate, prevEtag);

		return groupFromDetail( groupDetailInfo, domain);

	}
	
	/**
	 * Copies every detail field onto a new GroupRecord for the given domain and marks it not
	 * deleted. groupId and responseCode are not set here, so refreshGroup addresses its update
	 * through existingGroup.groupId.
	 */
	private static GroupRecord groupFromDetail(
			GoogleAppsGroupDetailInfo groupDetailInfo, String domain) {
		GroupRecord groupRec = new GroupRecord();
		groupRec.domain = domain;
		groupRec.groupEmail = groupDetailInfo.groupEmail;
		groupRec.description = groupDetailInfo.description;
		groupRec.deleted = false;
		groupRec.currentState = groupDetailInfo.currentState;
		groupRec.groupName = groupDetailInfo.groupName;
		groupRec.whoCanJoin = groupDetailInfo.whoCanJoin;
		groupRec.whoCanViewMembership = groupDetailInfo.whoCanViewMembership;
		groupRec.whoCanViewGroup = groupDetailInfo.whoCanViewGroup;
		groupRec.whoCanInvite = groupDetailInfo.whoCanInvite;
		groupRec.allowExternalMembers = groupDetailInfo.allowExternalMembers;
		groupRec.whoCanPostMessage = groupDetailInfo.whoCanPostMessage;
		groupRec.allowWebPosting = groupDetailInfo.allowWebPosting;
		groupRec.primaryLanguage = groupDetailInfo.primaryLanguage;
		groupRec.maxMessageBytes = groupDetailInfo.maxMessageBytes;
		groupRec.isArchived = groupDetailInfo.isArchived;
		groupRec.archiveOnly = groupDetailInfo.archiveOnly;
		groupRec.messageModerationLevel = groupDetailInfo.messageModerationLevel;
		groupRec.replyTo = groupDetailInfo.replyTo;
		groupRec.customReplyTo = groupDetailInfo.customReplyTo;
		groupRec.sendMessageDenyNotification = groupDetailInfo.sendMessageDenyNotification;
		groupRec.defaultMessageDenyNotificationText = groupDetailInfo.defaultMessageDenyNotificationText;
		groupRec.showInGroupDirectory = groupDetailInfo.showInGroupDirectory;
		groupRec.allowGoogleCommunication = groupDetailInfo.allowGoogleCommunication;
		groupRec.membersCanPostAsTheGroup = groupDetailInfo.membersCanPostAsTheGroup;
		groupRec.messageDisplayFont = groupDetailInfo.messageDisplayFont;
		return groupRec;
	}
	
	/**
	 * Lists the groups a user belongs to, one GroupMemberRecord per group with the user as
	 * memberId and currentState 4. The list is then sorted by GroupMemberRecord's natural ordering
	 * for the merge in syncUserMemberships. A null list or group collection yields an empty list.
	 */
	private static List<GroupMemberRecord> fetchGroupMemberships(
			String userName, String domain, String email, String authToken) throws IOException {
		GroupList groupList = RESTConnector.getGroupsForMember( domain,
				userName, email, authToken);
		List<GroupMemberRecord> groupMembers = new ArrayList<GroupMemberRecord>();
		if ( groupList == null || groupList.groups == null ) {
			return groupMembers;
		}
		for (GoogleAppsGroupFeed group : groupList.groups) {
			GroupMemberRecord mrecord = new GroupMemberRecord();
			mrecord.memberId = userName;
			mrecord.groupEmail = group.getProperty("groupId");
			mrecord.domain = domain;
			mrecord.groupName = group.getProperty("groupName");
			mrecord.description = group.getProperty("description");
			mrecord.currentState = 4;
			groupMembers.add(mrecord);
		}
		Collections.sort(groupMembers);
		return groupMembers;
	}
	
	/**
	 * Delegates to RESTConnector.getAliases and picks this user's aliases from the result. The
	 * list keeps the order getAliasesForUser gives, and syncAliases needs it ascending.
	 */
	public static List<GoogleAppsUserAlias> fetchAliases( String userName,
			String domain, String email, String authToken,
			Date oldestDate, String nextPage) throws IOException {
		return RESTConnector.getAliases( domain, userName, email, authToken )
				.getAliasesForUser(userName, domain);

	}
	
	/**
	 * Maps feed properties onto a UserRecord with recordType 1. Each flag goes through
	 * Boolean.valueOf(String), which is true only for 'true' in any letter case, so a missing
	 * property reads as false. The etag and photo are taken directly from the feed.
	 */
	public static UserRecord userFromFeed(GoogleAppsUserFeed userFeed,
			String domain) {
		UserRecord user = new UserRecord();
		user.userName = userFeed.getProperty("userEmail");
		user.domain = domain;
		user.firstName = userFeed.getProperty("firstName");
		user.lastName = userFeed.getProperty("lastName");
		user.agreedToTerms = Boolean.valueOf(userFeed.getProperty("agreedToTerms")).booleanValue();
		user.changePasswordAtNextLogin = Boolean.valueOf(userFeed.getProperty("isChangePasswordAtNextLogin")).booleanValue();
		user.isSuspended = Boolean.valueOf(userFeed.getProperty("isSuspended")).booleanValue();
		user.isAdmin = Boolean.valueOf(userFeed.getProperty("isAdmin")).booleanValue();
		user.ipWhitelisted = Boolean.valueOf(userFeed.getProperty("ipWhitelisted")).booleanValue();
		user.recordType = 1;
		user.etag = userFeed.etag;
		user.photo = userFeed.photo;
		return user;
	}

	/**
	 * Merges the server's member list for one group into that group's stored memberships, ordered
	 * by GroupMemberRecord.COMPARATOR. The server list is sorted by that comparator, while the
	 * local list comes sorted by memberid from SQL, so the merge relies on the two orders
	 * agreeing. Matches update the row, new server members are added with any placeholder they
	 * need, and local rows absent from the server are deleted.
	 */
	public static void syncGroupMembers(Context context,
			String email, GroupRecord group, String authToken,
			Date oldestDate, String nextPage) throws IOException {
		List<GroupMemberRecord> members = queryGroupMembers( context, group.groupEmail);
		ContentResolver resolver = context.getContentResolver();
		ContentOperationBatch batch = new ContentOperationBatch( context, resolver);

		if ( debugEnabled ) Log.d( TAG, "In updateGroupsForUser");

		// Fetched outside the try, so an IOException leaves before anything is queued. A null
		// member list becomes empty, and the tail loop then deletes every stored member of the
		// group.
		List<GroupMemberRecord> serverMembers = fetchGroupMembers(group, email, authToken);

		try {
			int i = 0;
			int j = 0;
			// Merge server members with the local ones: update, add or delete
			while ((i < serverMembers.size()) && (j < members.size())) {
				GroupMemberRecord sentry = serverMembers.get(i);
				GroupMemberRecord exentry = members.get(j);

				// Zero means the same member in both lists; a negative value means the server
				// member sorts first and is missing locally.
				int cmpval = GroupMemberRecord.COMPARATOR.compare(sentry, exentry);
				if (cmpval == 0) {
					updateGroupMember(context, resolver, email, sentry,
							exentry.id, batch);
					i++;
					j++;
				} else if (cmpval < 0) {
					addGroupMember( context, email, serverMembers.get(i), batch);
					i++;
				} else {
					deleteGroupMember(context, members.get(j).id, batch);
					j++;
				}
			}
			for (; i < serverMembers.size(); i++) {
				addGroupMember(context, email, serverMembers.get(i), batch);
			}

			for (; j < members.size(); j++) {
				deleteGroupMember(context, members.get(j).id, batch);
			}
		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		}
		batch.applyOperations();
		if ( debugEnabled ) Log.d( TAG, "updateAliasesForUser done");
	}

	/**
	 * Lists the group's members, converts each with memberFromFeed, and sorts by COMPARATOR for
	 * the merge in syncGroupMembers. A null list or null member collection gives an empty list.
	 */
	private static List<GroupMemberRecord> fetchGroupMembers(GroupRecord group,
			String email, String authToken) throws IOException {
		GroupMembersList memberList = RESTConnector.getGroupMembers( group.domain,
				group.groupEmail, email, authToken);
		List<GroupMemberRecord> groupMembers = new ArrayList<GroupMemberRecord>();
		if ( memberList != null && memberList.members != null ) {
			for (GoogleAppsGroupMemberFeed member : memberList.members) {
				groupMembers.add(memberFromFeed(group, member));
			}
		}
		Collections.sort(groupMembers, GroupMemberRecord.COMPARATOR);
		return groupMembers;
	}

	/**
	 * Builds a membership from one member feed plus the group's email, domain, name and
	 * description, with currentState 1. The property checks are exact, case-sensitive matches:
	 * membershipType 'owner' sets isOwner, memberType 'Group' sets isGroup, and directMember
	 * 'true' sets directMember. Any other non-null value leaves the flag false.
	 */
	private static GroupMemberRecord memberFromFeed(GroupRecord group,
			GoogleAppsGroupMemberFeed memberFeed) {
		GroupMemberRecord mrecord = new GroupMemberRecord();
		String membershipType = memberFeed.getProperty("membershipType");
		if ( membershipType != null && membershipType.equals("owner")) {
			mrecord.isOwner = true;
		}
		mrecord.memberId = memberFeed.getProperty("memberId");
		mrecord.groupEmail = group.groupEmail;
		mrecord.domain = group.domain;
		mrecord.groupName = group.groupName;
		mrecord.description = group.description;
		mrecord.currentState = 1;
		mrecord.isGroup = memberFeed.getProperty("memberType").equals("Group");
		mrecord.directMember = memberFeed.getProperty("directMember").equals("true");
		return mrecord;
	}

	/**
	 * Returns every stored membership row of one group, of any member type, sorted by memberid;
	 * column 7 tells whether the member is a group. A null groupEmail gives an empty list, and a
	 * failed query gives whatever was read before the failure.
	 */
	private static List<GroupMemberRecord> queryGroupMembers( Context context,
			String groupEmail) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c1 = null;

		List<GroupMemberRecord> groupRecords = new ArrayList<GroupMemberRecord>();

		if(groupEmail == null) return groupRecords;

		try {
			c1 = resolver.query(MembersContract.CONTENT_URI,
					GroupMemberFullColumns.PROJECTION,
					"email=? ",
					new String[] { groupEmail },
					"memberid asc");
			while (c1.moveToNext()) {
				GroupMemberRecord mrecord = new GroupMemberRecord();
				mrecord.id = c1.getLong( 0 );
				mrecord.domain = c1.getString( 3 );
				mrecord.memberId = c1.getString( 1 );
				mrecord.groupEmail = c1.getString( 2 );
				mrecord.groupName = c1.getString( 4 );
				mrecord.description = c1.getString( 5 );
				mrecord.directMember = c1.getInt( 6 ) == 1;
				mrecord.isGroup = c1.getInt( 7 ) == 1;
				groupRecords.add(mrecord);
			}

		} catch (Throwable e1) {
			Log.wtf( TAG, e1);
		} finally {
			if (c1 != null) {
				c1.close();
			}
		}
		return groupRecords;

	}
	

}
