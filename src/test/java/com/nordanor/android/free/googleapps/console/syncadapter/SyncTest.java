/*
 * Runs the app's sync adapter under Robolectric against the local API server, which Device.start
 * starts fresh before each test and Device.stop stops after it, and then checks what the sync left
 * behind: rows in the users, groups and activities providers, broadcast actions, toasts and
 * notifications. The counts checked below follow from the server's paging: three users and four
 * log entries a page, with the first record of the next page kept as a marker row whose
 * _currentstate is 2. The extras bundle chooses which data a sync covers and whether it counts as
 * manual, and that choice decides whether a notification appears.
 */
package com.nordanor.android.free.googleapps.console.syncadapter;

import static com.nordanor.android.free.googleapps.console.syncadapter.Device.ADMIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.contentproviders.ActivitiesContract;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupsContract;
import com.nordanor.android.free.googleapps.console.contentproviders.UserRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.UsersContract;
import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RenewingAccountManager.class)
public class SyncTest {

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() {
		Device.stop();
	}

	/**
	 * Builds the extras a sync request carries: a bit mask of what to sync (the tests combine bits
	 * such as 1 | 4), the domain, and the manual flag that the notification tests switch on and
	 * off.
	 */
	static Bundle extras(int dataToSync, boolean manual) {
		Bundle extras = new Bundle();
		extras.putInt("com.nordanor.android.free.googleapps.datatosync", dataToSync);
		extras.putString("apps_domain", "example.com");
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, manual);
		return extras;
	}

	/**
	 * Collects one column of the provider at uri as strings, in the provider's row order. A null
	 * selection returns every row, while "_currentstate=1" and "_currentstate=2" separate the
	 * stored records from the markers.
	 */
	static List<String> rows(Uri uri, String column, String selection) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = Device.context().getContentResolver().query(uri, new String[] { column }, selection, null, null);
		while (cursor.moveToNext())
			rows.add(cursor.getString(0));
		cursor.close();
		return rows;
	}

	/**
	 * Lists the action of every broadcast the application has sent so far, in the order
	 * Robolectric recorded them, so index 0 is the first broadcast.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	@Test
	public void syncStoresDomainUsersGroupsAndLogPageByPage() throws Exception {
		SyncResult result = Device.sync(ADMIN, extras(0x17, true));

		// A sync that reached every feed adds nothing to either failure counter.
		assertEquals(0, result.stats.numIoExceptions + result.stats.numAuthExceptions);
		List<String> actions = broadcasts();
		assertEquals("com.nordanor.android.free.googleapps.console.SYNC_STARTED", actions.get(0));
		assertEquals("com.nordanor.android.free.googleapps.console.SYNC_STOPPED", actions.get(actions.size() - 1));
		// The second broadcast, right after SYNC_STARTED, carries the DomainInfo.
		// currentNumberOfUsers is counted by the server from its user list, which holds six users
		// here.
		Intent loaded = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
		DomainInfo info = (DomainInfo) loaded.getSerializableExtra("domain_info");
		assertEquals("C03az79cb", info.get("customerId"));
		assertEquals("6", info.get("currentNumberOfUsers"));
		// users: the first page and a marker for the next page's first user
		assertEquals("[admin@example.com, ann@example.com, bob@example.com]", rows(UsersContract.CONTENT_URI, "username", "_currentstate=1").toString());
		// With pages of three, the fourth user by email is not stored as a record but kept as the
		// marker for the next page.
		assertEquals("[carl@example.com]", rows(UsersContract.CONTENT_URI, "username", "_currentstate=2").toString());
		// groups: every page, no marker kept
		assertEquals("[dev@example.com, sales@example.com, support@example.com]", rows(GroupsContract.CONTENT_URI, "email", null).toString());
		// log: the newest page and a marker holding the continuation token
		assertEquals("[1009, 1008, 1007, 1006]", rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=1").toString());
		// Log entries come newest first, four a page, so 1005 heads the next page. The marker row
		// keeps the continuation token, which the next test reads back from its type column.
		assertEquals("[1005]", rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=2").toString());
		// the log's live folder names each entry by its event and describes it by its actor
		Cursor live = Device.context().getContentResolver().query(Uri.parse("content://com.example.android.free.googleapps/live_folders/logevents"),
				new String[] { "_id", "name", "description" }, null, null, null);
		// At least one log entry must show through the live folder, and the first row's
		// description is the actor's email.
		assertTrue(live.moveToFirst());
		assertEquals("admin@example.com", live.getString(live.getColumnIndexOrThrow("description")));
		live.close();
	}

	@Test
	public void serverRecordsFlaggedDeletedAreSkippedByTheMerge() throws Exception {
		// The first full sync fills the providers, including carl as a marker, before the
		// hand-built lists are merged over them.
		Device.sync(ADMIN, extras(0x17, true));
		List<UserRecord> users = new ArrayList<UserRecord>();
		List<GroupRecord> groups = new ArrayList<GroupRecord>();
		String[] groupEmails = { "aaron@example.com", "dev@example.com", "sales@example.com", "support@example.com" };
		String[] userNames = { "aaron@example.com", "admin@example.com", "ann@example.com", "bob@example.com" };
		// Index 0 of each list is aaron, flagged as deleted. He is on neither the server nor the
		// providers, so if the merge ignored the flag he would appear as a new row.
		for (int i = 0; i < 4; i++) {
			UserRecord user = new UserRecord();
			user.userName = userNames[i];
			user.domain = "example.com";
			user.recordType = 1;
			// The user record's deleted field is set by reflection, while the group record has a
			// setter for it.
			ReflectionHelpers.setField(user, "deleted", i == 0);
			users.add(user);
			GroupRecord group = new GroupRecord();
			group.groupEmail = groupEmails[i];
			group.domain = "example.com";
			group.currentState = 1;
			group.setDeleted(i == 0);
			groups.add(group);
		}
		users.get(3).recordType = 2;
		// The merge runs on its own daemon thread and the join waits at most 20 seconds. A merge
		// that hangs fails the first assertion instead of blocking the run.
		Thread merge = new Thread(() -> {
			GoogleAppsSync.syncUsers(Device.context(), "example.com", users, null);
			GoogleAppsSync.syncGroups(Device.context(), "example.com", groups);
		});
		merge.setDaemon(true);
		merge.start();
		merge.join(20000);

		assertFalse("the merge still runs", merge.isAlive());
		// carl, left by the first sync, is still listed and aaron is not.
		assertEquals("[admin@example.com, ann@example.com, bob@example.com, carl@example.com]", rows(UsersContract.CONTENT_URI, "username", null).toString());
		assertEquals("[dev@example.com, sales@example.com, support@example.com]", rows(GroupsContract.CONTENT_URI, "email", null).toString());
	}

	@Test
	public void markersLoadTheNextPagesAndLaterSyncsRemoveWhatTheServerDropped() throws Exception {
		Device.sync(ADMIN, extras(0x17, true));
		// Bits 1 | 4 ask again only for users and the log, the two lists that left markers. carl's
		// name and the log marker's token tell the sync where to resume.
		Bundle next = extras(1 | 4, true);
		next.putString("google.apps.customerId", "C03az79cb");
		next.putString("com.nordanor.android.free.googleapps.loadFromUsername", "carl@example.com");
		next.putString("com.nordanor.android.free.googleapps.loadFromLogContinuationToken",
				rows(ActivitiesContract.CONTENT_URI, "type", "_currentstate=2").get(0));
		Device.sync(ADMIN, next);

		// After the follow-up the six users are all stored records, and the log holds eight
		// entries with 1001 as the next marker.
		assertEquals(6, rows(UsersContract.CONTENT_URI, "username", "_currentstate=1").size());
		assertEquals("[1009, 1008, 1007, 1006, 1005, 1004, 1003, 1002]", rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=1").toString());
		assertEquals("[1001]", rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=2").toString());

		// The removals use indexes into the server's data lists as loaded, not positions in sorted
		// order, so the trailing notes name the user and group each one drops.
		Device.server.data.users.remove(4); // dora
		Device.server.data.groups.remove(1); // sales
		// A fresh full sync, then a follow-up from the new log marker, must remove dora and sales
		// from the providers. All nine log entries end up stored, because the counts with and
		// without a selection match, so no marker is left.
		Device.sync(ADMIN, extras(0x17, true));
		next.putString("com.nordanor.android.free.googleapps.loadFromLogContinuationToken",
				rows(ActivitiesContract.CONTENT_URI, "type", "_currentstate=2").get(0));
		Device.sync(ADMIN, next);

		assertEquals("[admin@example.com, ann@example.com, bob@example.com, carl@example.com, eve@example.com]",
				rows(UsersContract.CONTENT_URI, "username", null).toString());
		assertEquals("[dev@example.com, support@example.com]", rows(GroupsContract.CONTENT_URI, "email", null).toString());
		assertEquals(9, rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=1").size());
		assertEquals(9, rows(ActivitiesContract.CONTENT_URI, "entryid", null).size());
	}

	@Test
	public void expiredTokenIsRenewedAndTheCallRetriedOnce() throws Exception {
		// If the server rejects this token with 401, the app invalidates it, and
		// RenewingAccountManager then sets apps-admin again, so one retry stores the first page of
		// three users.
		AccountManager.get(Device.context()).setAuthToken(ADMIN, "apps", "apps-expired");

		SyncResult result = Device.sync(ADMIN, extras(1, true));

		assertEquals(0, result.stats.numAuthExceptions);
		assertEquals(3, rows(UsersContract.CONTENT_URI, "username", "_currentstate=1").size());
	}

	@Test
	public void forbiddenTokenShowsTheAuthorisationMessage() throws Exception {
		Account bob = new Account("bob@example.com", "com.google");
		// The server answers 403 to a caller who isn't an admin of its domain. The sync must then
		// count an auth error, end its toast with the authorisation string and store no users.
		Device.addAccount(bob, "apps-bob", "apps-bob");

		SyncResult result = Device.sync(bob, extras(1, true));

		assertTrue(result.stats.numAuthExceptions > 0);
		String authError = Device.context().getString(R.string.authErrorString);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("\n" + authError));
		assertEquals(0, rows(UsersContract.CONTENT_URI, "username", null).size());
	}

	@Test
	public void gmailAccountIsRefused() throws Exception {
		Account gmail = new Account("someone@gmail.com", "com.google");
		Device.addAccount(gmail, "apps-admin", "cp-admin");

		// A gmail.com account is refused before any broadcast, not even SYNC_STARTED, and before
		// any row is stored.
		Device.sync(gmail, extras(0x17, true));

		assertTrue(broadcasts().isEmpty());
		assertEquals(0, rows(UsersContract.CONTENT_URI, "username", null).size());
	}

	@Test
	public void automaticSyncCountsAdminActionsInOneNotification() throws Exception {
		// manual set to false makes this an automatic sync, the case that posts a single
		// notification counting each kind of admin action found in the log.
		Device.sync(ADMIN, extras(0x14, false));

		NotificationManager manager = (NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		String text = shadowOf(notifications.get(0)).getContentText().toString();
		assertTrue(text, text.contains("User deleted -  1") && text.contains("User created -  1") && text.contains("Admin rights granted -  1"));
		// Tapping the notification sends REACT_TO_NOTIFICATION, naming the account that was
		// synced.
		Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals("com.nordanor.android.REACT_TO_NOTIFICATION", intent.getAction());
		assertEquals("admin@example.com", intent.getStringExtra("account"));
	}

	@Test
	public void manualSyncRaisesNoNotification() throws Exception {
		// The same sync run manually still stores the four newest log entries but posts no
		// notification.
		Device.sync(ADMIN, extras(0x14, true));

		NotificationManager manager = (NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).getAllNotifications().size());
		assertEquals(4, rows(ActivitiesContract.CONTENT_URI, "entryid", "_currentstate=1").size());
	}
}
