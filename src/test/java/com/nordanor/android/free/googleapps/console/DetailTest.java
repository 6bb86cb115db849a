/*
 * Robolectric tests of the detail screens opened from the console's pages. They cover user detail
 * with its card, nicknames and groups, refresh merging and photo reuse, error toasts, group detail
 * with members, contact XML parsing, log-entry detail, paid-feature dialogs, the share intent and
 * help. The account manager is shadowed by Device.RenewingAccountManager. open() turns a row click
 * into the DetailInfoActivity it starts and returns that activity's content fragment. userDetail()
 * syncs, opens the Users page and then opens the row matching the given text.
 */
package com.nordanor.android.free.googleapps.console;

import static com.nordanor.android.free.googleapps.console.syncadapter.Device.ADMIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.api.client.util.ObjectParser;
import com.nordanor.android.free.googleapps.console.contentproviders.UsersContract;
import com.nordanor.android.free.googleapps.console.datafeed.RESTConnector;
import com.nordanor.android.free.googleapps.console.datafeed.contacts.GoogleAppsContactFeed;
import com.nordanor.android.free.googleapps.console.syncadapter.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.RenewingAccountManager.class)
public class DetailTest extends ConsoleScreens {

	/**
	 * Holds the DetailInfoActivity most recently built by open, so a later step can click a row
	 * inside it and open the next detail from there.
	 */
	DetailInfoActivity detail;

	/** Clicks the row of the page (or detail list) and opens the detail screen it asks for. */
	Fragment open(android.app.Activity from, ListFragment list, int position) throws Exception {
		ListView view = list.getListView();
		// The row view comes from the adapter and is passed with its position and id, as a tap on
		// that row would deliver.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
		// The click only starts an intent. The test checks its target and builds the activity from
		// that intent itself.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(DetailInfoActivity.class.getName(), intent.getComponent().getClassName());
		detail = Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
		// The wait lets the detail fragment's loaders and server calls deliver before the fragment
		// is returned.
		Device.settle();
		// DetailInfoActivity places its detail fragment in android.R.id.content.
		return detail.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	ListFragment userDetail(String user) throws Exception {
		launchSynced();
		drainSyncs();
		ListFragment users = page(ConsoleSection.Users);
		// The row is located by its full text, so the position follows the page's current order.
		return (ListFragment) open(activity, users, rows(users).indexOf(user));
	}

	@Test
	public void userDetailShowsTheCardThenNicknamesAndGroupsFromTheServer() throws Exception {
		ListFragment user = userDetail("ann@example.com Ann Archer");
		// The detail list grows as server calls return. Six rows means the card, the nickname
		// header with two nicknames, and the group header with one group.
		Device.waitFor(() -> rows(user).size() == 6);

		assertEquals("[ann@example.com Ann Archer Suspended Must change password at next login Administrator, Nicknames, "
				+ "a.archer@example.com, annie@example.com, Groups, sales@example.com]", rows(user).toString());
		assertEquals("ann@example.com", detail.getSupportActionBar().getTitle());
		// The administrator line of the card shows its checked mark.
		assertEquals(View.VISIBLE, user.getListView().getAdapter().getView(0, null, user.getListView()).findViewById(R.id.userAdminLine).findViewById(R.id.lineChecked).getVisibility());

		// Row 5 is the group under the Groups header. Opening it switches the detail screen to
		// that group's URI and fragment.
		Fragment group = open(detail, user, 5);
		assertEquals("freegoogleapps://groupnameInfo/example.com/sales@example.com", detail.getIntent().getDataString());
		assertTrue(group instanceof com.nordanor.android.free.googleapps.console.detail.GroupDetailFragment);
	}

	@Test
	public void refreshMergesNicknamesAndGroupsAndFetchesThePhotoOnlyWhenItChanged() throws Exception {
		ListFragment user = userDetail("ann@example.com Ann Archer");
		Device.waitFor(() -> rows(user).size() == 6);
		// The server data is changed: one alias is dropped and the user becomes a member of
		// another group. Clearing requests leaves only those made by the refresh.
		Device.server.data.users.get(1).aliases.remove("annie@example.com");
		Device.server.data.groups.get(2).members.get(1).id = "ann@example.com";
		Device.server.requests.clear();

		// Opening the user again from the Users page starts the refresh.
		ListFragment again = (ListFragment) open(activity, page(ConsoleSection.Users), 1);
		Device.waitFor(() -> rows(again).contains("support@example.com"));

		// subList(1, 6) skips the card row and compares only the merged nickname and group rows.
		assertEquals("[Nicknames, a.archer@example.com, Groups, sales@example.com, support@example.com]", rows(again).subList(1, 6).toString());
		// No photo request is made on this refresh. The photo stored on the first visit is still a
		// non-empty blob.
		assertFalse(Device.server.requests.toString(), Device.server.requests.toString().contains("/photos/"));
		android.database.Cursor photo = Device.context().getContentResolver().query(UsersContract.CONTENT_URI,
				new String[] { "user_photo" }, "username=?", new String[] { "ann@example.com" }, null);
		assertTrue(photo.moveToFirst() && photo.getBlob(0).length > 0);
		photo.close();
	}

	@Test
	public void forbiddenUserRefreshShowsItsShortMessage() throws Exception {
		launchSynced();
		drainSyncs();
		// The apps token for ADMIN is replaced with one under which the user fetch is expected to
		// be refused.
		AccountManager.get(Device.context()).setAuthToken(ADMIN, "apps", "apps-bob");
		open(activity, page(ConsoleSection.Users), 2);
		Device.waitFor(() -> "Can't retrieve information about this user".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("Can't retrieve information about this user", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorDocumentShowsItsMessageWithTheInvalidInput() throws Exception {
		launchSynced();
		drainSyncs();
		// The user is removed from the server data after the sync, so the page still lists the
		// row. Opening it makes the server answer with an error document, whose message names the
		// input.
		Device.server.data.users.remove(4);
		ListFragment users = page(ConsoleSection.Users);
		open(activity, users, rows(users).indexOf("dora@example.com Dora Dean"));
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("dora@example.com does not exist.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupDetailShowsSettingsAndMembersAndAMemberOpensTheUser() throws Exception {
		launchSynced();
		drainSyncs();
		// Even with this token set, the test expects the group to load, relying on the
		// account-manager shadow configured on the class.
		AccountManager.get(Device.context()).setAuthToken(ADMIN, "apps", "apps-expired");
		ListFragment group = (ListFragment) open(activity, page(ConsoleSection.Groups), 0);
		Device.waitFor(() -> rows(group).contains("dora@example.com"));

		List<String> rows = rows(group);
		// The first five rows are the group's settings. The last three are the Members header and
		// two members.
		assertEquals("[Email dev@example.com, Name Developers, Description Software team, Email permission Member, "
				+ "Who can join INVITED_CAN_JOIN]", rows.subList(0, 5).toString());
		assertEquals("[Members, carl@example.com, dora@example.com]", rows.subList(rows.size() - 3, rows.size()).toString());

		// Opening the last member switches the detail screen to that user's URI.
		open(detail, group, rows.size() - 1);
		assertEquals("freegoogleapps://usernameInfo/example.com/dora@example.com", detail.getIntent().getDataString());
	}

	@Test
	public void contactEntryGivesItsNameAndCountryFromTheGdElements() throws Exception {
		// The private static XML_PARSER is read by reflection so the entry is parsed exactly as
		// the app parses it.
		ObjectParser parser = ReflectionHelpers.getStaticField(RESTConnector.class, "XML_PARSER");
		GoogleAppsContactFeed entry = parser.parseAndClose(new StringReader("<entry xmlns='http://www.w3.org/2005/Atom' "
				+ "xmlns:gd='http://schemas.google.com/g/2005'><gd:name><gd:givenName>Ann</gd:givenName><gd:familyName>Archer"
				+ "</gd:familyName><gd:fullName>Ann Archer</gd:fullName></gd:name><gd:structuredPostalAddress>"
				+ "<gd:city>Oslo</gd:city><gd:country>Norway</gd:country></gd:structuredPostalAddress></entry>"), GoogleAppsContactFeed.class);

		// Name parts and address fields are read from gd-namespace elements inside an Atom entry.
		assertEquals("Ann Archer Ann Archer", entry.name.givenName + " " + entry.name.familyName + " " + entry.name.fullName);
		assertEquals("Oslo Norway", entry.address.city + " " + entry.address.country);
	}

	@Test
	public void logEntryDetailShowsEventParametersActorAddressAndDate() throws Exception {
		launchSynced();
		// Row 0 of the Log page is the newest entry.
		Fragment entry = open(activity, page(ConsoleSection.Log), 0);

		assertEquals("User deleted", ((TextView) entry.getView().findViewById(R.id.eventName)).getText().toString());
		assertEquals("Deleted user frank@example.com", ((TextView) entry.getView().findViewById(R.id.eventText)).getText().toString());
		assertEquals("By admin@example.com from 192.0.2.10", ((TextView) entry.getView().findViewById(R.id.eventByFrom)).getText().toString());
		// Only the day/month/year prefix of the date is compared.
		assertTrue(((TextView) entry.getView().findViewById(R.id.eventDate)).getText().toString().startsWith("08/12/2026"));
	}

	@Test
	public void paidFeaturesOnlyOfferTheStorePageAndShareCarriesTheAppText() throws Exception {
		SherlockListFragment user = (SherlockListFragment) userDetail("bob@example.com Bob Baker");
		// The menu is built by hand from the fragment's onCreateOptionsMenu, so items can be
		// selected directly without a toolbar.
		MenuBuilder menu = new MenuBuilder(detail);
		user.onCreateOptionsMenu(menu, detail.getSupportMenuInflater());

		user.onOptionsItemSelected(menu.findItem(R.id.menu_changePassword));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Paid version", shadowOf(dialog).getTitle());
		// The negative button only closes the dialog. Device.idle runs the posted dismissal, and
		// no activity is started.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());

		user.onOptionsItemSelected(menu.findItem(R.id.menu_addAlias));
		// The positive button starts an ACTION_VIEW intent to the store page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));

		View card = user.getListAdapter().getView(0, null, user.getListView());
		// A long press on the suspend line's checked mark opens the same paid-version dialog.
		card.findViewById(R.id.userSuspendLine).findViewById(R.id.lineChecked).performLongClick();
		assertEquals("Paid version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		ShareActionProvider share = (ShareActionProvider) menu.findItem(R.id.menu_shareApp).getActionProvider();
		// The share intent is read through reflection from ActionBarSherlock's
		// ActivityChooserModel, keyed by the default share-history file the provider uses.
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
				ReflectionHelpers.ClassParameter.from(android.content.Context.class, detail),
				ReflectionHelpers.ClassParameter.from(String.class, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		Intent shared = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		assertEquals(detail.getString(R.string.share_market_subject), shared.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(detail.getString(R.string.share_market_html), shared.getStringExtra(Intent.EXTRA_HTML_TEXT));
		assertTrue(share != null);

		// Help/about opens WelcomeActivity.
		user.onOptionsItemSelected(menu.findItem(R.id.menu_helpAbout_userDetails));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addUserFromTheUsersPageOpensThePaidFeatureDialog() throws Exception {
		launchSynced();
		SherlockListFragment users = (SherlockListFragment) page(ConsoleSection.Users);
		MenuBuilder menu = new MenuBuilder(activity);
		users.onCreateOptionsMenu(menu, activity.getSupportMenuInflater());

		// Adding a user from the Users page's menu is also a paid feature and shows the same
		// dialog.
		users.onOptionsItemSelected(menu.findItem(R.id.menu_addUser));

		assertEquals("Paid version", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
