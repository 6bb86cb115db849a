/*
 * Robolectric tests that drive MainConsoleActivity on Device, covering the first-start welcome and
 * account picker, reuse of the remembered account, token failures, each page's rows, next-page
 * rows, search, the progress row during a sync, notification intents, an offline start and the
 * welcome screen's buttons. Most tests begin with launchSynced and drainSyncs so the pages hold
 * synced data. They then assert on the row texts rows() collects, or on the sync status
 * ShadowContentResolver records for ADMIN.
 */
package com.nordanor.android.free.googleapps.console;

import static com.nordanor.android.free.googleapps.console.syncadapter.Device.ADMIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;

import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;
import com.nordanor.android.free.googleapps.console.datafeed.NameValueMatrixCursor;
import com.nordanor.android.free.googleapps.console.syncadapter.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest extends ConsoleScreens {

	@Test
	public void firstStartShowsWelcomeThenTheChosenAccountSyncsEverything() throws Exception {
		// A second account is added so the picker lists two entries. Item 0 is ADMIN and item 1 is
		// the added account, so clicking item 0 selects ADMIN, as checked below.
		Device.addAccount(new Account("ann@example.com", "com.google"), "apps-ann", "cp-admin");
		launch();
		Intent welcome = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// Sending RESULT_OK back for the welcome intent is what makes the activity show the
		// account picker.
		shadowOf(activity).receiveResult(welcome, Activity.RESULT_OK, null);

		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, picker.getListView().getAdapter().getCount());
		assertEquals("ann@example.com", picker.getListView().getAdapter().getItem(1));
		shadowOf(picker).clickOnItem(0);
		// The account is set asynchronously after the pick, so the test polls for it instead of
		// asserting at once.
		Device.waitFor(() -> activity.getAccount() != null);

		assertEquals(ADMIN, activity.getAccount());
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(ADMIN, Device.AUTHORITY, true);
		// Exactly one sync is requested, carrying the data-to-sync extra checked next. The absence
		// of SYNC_EXTRAS_MANUAL shows the request was not a manual sync.
		assertEquals(1, status.syncRequests);
		assertEquals(0x17, status.syncExtras.getInt("com.nordanor.android.free.googleapps.datatosync"));
		assertFalse(status.syncExtras.containsKey(ContentResolver.SYNC_EXTRAS_MANUAL));
	}

	@Test
	public void rememberedAccountIsReusedOnTheNextStart() throws Exception {
		launchSynced();
		// The first activity is destroyed and the recorded dialogs are cleared, so the dialog
		// checked below comes from the second start. A ProgressDialog there, rather than a picker,
		// shows the account was reused without asking.
		controller.pause().stop().destroy();
		ShadowAlertDialog.reset();

		launch();
		Device.waitFor(() -> activity.getAccount() != null);

		assertEquals(ADMIN, activity.getAccount());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void consentScreenOfTheAccountManagerIsOpenedInThisTask() throws Exception {
		launch();
		Intent consent = new Intent("com.google.consent").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle result = new Bundle();
		result.putParcelable(AccountManager.KEY_INTENT, consent);
		// This consumes the welcome intent started by launch, so the next getNextStartedActivity
		// returns only what the token result starts.
		shadowOf(activity).getNextStartedActivity();

		// The token-result runnable is run directly with a bundle holding KEY_INTENT, as an
		// account manager returns when consent is needed.
		new AuthTokenResultRunnable(new AuthTokenThread(activity, AccountManager.get(activity), ADMIN, new NoOpAccountCallback(activity)), result).run();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.consent", started.getAction());
		// The started intent must have FLAG_ACTIVITY_NEW_TASK cleared, so the consent screen opens
		// in the console's own task.
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void failedTokenFetchRemovesTheProgressDialogAndShowsTheError() throws Exception {
		launch();
		// The sync is started with an account other than ADMIN, for which the test expects the
		// token fetch to fail.
		activity.startSync(new Account("ann@example.com", "com.example.none"), new NoOpAccountCallback(activity));
		// Dialog 0 is the progress dialog shown during the fetch, and the test waits for its
		// removal. A toast and no chosen account then confirm the failure path.
		Device.waitFor(() -> shadowOf(activity).getDialogById(0) == null);

		assertEquals(null, shadowOf(activity).getDialogById(0));
		assertTrue(ShadowToast.shownToastCount() > 0);
		assertEquals(null, activity.getAccount());
	}

	@Test
	public void domainPageListsLabelledPropertiesFirstAndSavesThemPerDomain() throws Exception {
		launchSynced();

		List<String> rows = rows(page(ConsoleSection.Domain));
		// Labelled properties come first. The last row shows a property key under its raw name.
		assertEquals("Organization Example Company", rows.get(0));
		assertEquals("Customer id C03az79cb", rows.get(1));
		assertEquals("Users 6", rows.get(3));
		assertEquals("customerOrgUnitName example.com", rows.get(rows.size() - 1));
		// The customer id is saved per domain, and the lookup succeeds even with a domain spelled
		// in different case.
		assertEquals("C03az79cb", activity.getCustomerId("Example.com"));
		// an entry whose property list was never parsed gives an empty cursor
		assertEquals(0, new NameValueMatrixCursor(new DomainInfo(), activity.getResources().obtainTypedArray(R.array.domain_properties),
				activity.getResources().obtainTypedArray(R.array.domain_properties_description)).getCount());
	}

	@Test
	public void usersPageShowsUsersAndItsNextPageRowLoadsTheNextPage() throws Exception {
		launchSynced();
		ListFragment users = page(ConsoleSection.Users);
		// the next page's first user, whose row asks for that page while a progress row shows
		assertEquals("[admin@example.com Ada Admin, ann@example.com Ann Archer, bob@example.com Bob Baker, carl@example.com, ]",
				rows(users).toString().replace("  ", " "));

		// Rendering the last row asked for the next page. Running that sync brings the list to six
		// rows.
		drainSyncs();

		List<String> rows = rows(users);
		assertEquals(rows.toString(), 6, rows.size());
		assertEquals("eve@example.com Eve Evans", rows.get(5));
	}

	@Test
	public void groupsPageShowsGroupsAndSearchesByEmailPrefix() throws Exception {
		launchSynced();
		drainSyncs();
		// Syncs still requested by other pages are drained first, so the groups are already stored
		// when the page opens.
		ListFragment groups = page(ConsoleSection.Groups);
		assertEquals("[dev@example.com Software team, sales@example.com Sales and customers, support@example.com Help desk]",
				rows(groups).toString());

		// A search intent with query "s" keeps only groups whose email starts with "s". The list
		// reloads asynchronously, so the test waits for two rows.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "s"));
		Device.waitFor(() -> groups.getListAdapter().getCount() == 2);

		assertEquals("[sales@example.com Sales and customers, support@example.com Help desk]", rows(groups).toString());
	}

	@Test
	public void logPageShowsNewestEventsAndItsMoreRowLoadsOlderOnes() throws Exception {
		launchSynced();
		drainSyncs();
		ListFragment log = page(ConsoleSection.Log);
		List<String> rows = rows(log); // reaching the last row asks for older entries
		// The hour is left open as \d+, so only day, month and minutes are fixed. Row 4 is the row
		// offering more entries.
		assertTrue(rows.get(0), rows.get(0).matches("User deleted 08/12 \\d+:30 Deleted user frank@example.com By admin@example.com from 192.0.2.10"));
		assertEquals("More log entries available", rows.get(4));

		// Each round renders the last row, which asks for an older page, and the next drainSyncs
		// runs that sync. After two rounds the list holds nine entries, the oldest last.
		for (int i = 0; i < 2; i++) {
			drainSyncs();
			rows = rows(log);
		}
		assertEquals(rows.toString(), 9, rows.size());
		assertTrue(rows.get(8), rows.get(8).startsWith("User created 01/12"));
	}

	@Test
	public void logSearchFiltersTheLogAndAsksTheServerForOlderMatches() throws Exception {
		launchSynced();
		// These preferences narrow the log search to a single event name.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ALL_EVENTNAMES", false)
				.putString("EVENT_NAME", "CREATE_USER").commit();
		LogSearchPreferences search = Robolectric.buildActivity(LogSearchPreferences.class).setup().get();
		// Closing the search screen starts an intent, which is handed to the console as a new
		// intent. Its sync request must then carry the chosen EVENT_NAME in its extras.
		search.findViewById(R.id.logSearchClose).performClick();
		controller.newIntent(shadowOf(search).getNextStartedActivity());
		Device.settle();
		Bundle extras = ShadowContentResolver.getStatus(ADMIN, Device.AUTHORITY, true).syncExtras;
		assertEquals("CREATE_USER", extras.getString("EVENT_NAME"));

		drainSyncs();

		List<String> rows = rows(page(ConsoleSection.Log));
		// Only the two entries with the chosen event name remain, newest first.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).startsWith("User created 07/12") && rows.get(1).startsWith("User created 01/12"));
	}

	@Test
	public void listsShowAProgressRowWhileASyncRuns() throws Exception {
		launchSynced();
		drainSyncs();
		ListFragment groups = page(ConsoleSection.Groups);

		// A SYNC_STARTED broadcast appends a progress row of view type 1 after the three group
		// rows.
		activity.sendBroadcast(new Intent("com.nordanor.android.free.googleapps.console.SYNC_STARTED"));
		Device.settle();
		assertEquals(4, groups.getListAdapter().getCount());
		assertEquals(1, groups.getListAdapter().getItemViewType(3));

		// The extra is set to a non-zero value first, so the reset to 0 caused by SYNC_STOPPED is
		// visible. That broadcast also removes the progress row.
		activity.getIntent().putExtra("com.nordanor.android.free.googleapps.datatosync", 0x17);
		activity.sendBroadcast(new Intent("com.nordanor.android.free.googleapps.console.SYNC_STOPPED"));
		Device.settle();
		assertEquals(3, groups.getListAdapter().getCount());
		assertEquals(0, activity.getIntent().getIntExtra("com.nordanor.android.free.googleapps.datatosync", -1));
	}

	@Test
	public void notificationOpensTheLogPageOfItsAccount() throws Exception {
		launchSynced();

		// A notification intent names both an account and a fragment class. The console must
		// switch to that account and to the Log page.
		controller.newIntent(new Intent("com.nordanor.android.REACT_TO_NOTIFICATION").putExtra("account", "admin@example.com")
				.putExtra("fragment", "com.nordanor.android.free.googleapps.console.ui.LogListFragment"));
		Device.settle();

		assertEquals(ConsoleSection.Log.ordinal(), ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(ADMIN, activity.getAccount());
	}

	@Test
	public void offlineNoSyncIsRequested() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(Device.context()).edit().putBoolean(WelcomeActivity.WELCOME_SEEN, true).commit();
		// A null active network makes the device offline. Picking an account must then request no
		// sync at all.
		shadowOf((ConnectivityManager) Device.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		launch();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Device.waitFor(() -> activity.getAccount() != null);

		assertEquals(0, ShadowContentResolver.getStatus(ADMIN, Device.AUTHORITY, true).syncRequests);
	}

	@Test
	public void welcomeScreenStartsOrCloses() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// welcomeFinish closes the screen without marking the welcome as seen. welcomeStart marks
		// it seen and returns RESULT_OK.
		welcome.findViewById(R.id.welcomeFinish).performClick();
		assertTrue(welcome.isFinishing());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(welcome).getBoolean(WelcomeActivity.WELCOME_SEEN, false));

		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcomeStart).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(welcome).getBoolean(WelcomeActivity.WELCOME_SEEN, false));
	}
}
