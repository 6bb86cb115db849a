package com.nordanor.android.free.googleapps.console;

import static com.nordanor.android.free.googleapps.console.syncadapter.Device.ADMIN;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.syncadapter.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The console as a user drives it: launched on the device with the API stand-in, its pages and
 * the texts of their rows.
 */
abstract class ConsoleScreens {

	ActivityController<MainConsoleActivity> controller;
	MainConsoleActivity activity;

	@Before
	public void setUp() throws Exception {
		Device.start();
	}

	@After
	public void tearDown() throws Exception {
		// Loaders and tasks the test started deliver now, not into the next test's setup.
		Device.settle();
		Device.stop();
	}

	/** Starts the console as a returning user whose account is remembered, and runs its sync. */
	void launchSynced() throws Exception {
		// Marking the welcome screen as seen makes the account picker the first dialog.
		PreferenceManager.getDefaultSharedPreferences(Device.context()).edit().putBoolean(WelcomeActivity.WELCOME_SEEN, true).commit();
		launch();
		// Item 0 is the device's admin account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		syncAll();
	}

	void launch() {
		controller = Robolectric.buildActivity(MainConsoleActivity.class).setup();
		activity = controller.get();
	}

	void syncAll() throws Exception {
		// Waits until an account is chosen and a sync was requested for it.
		Device.waitFor(() -> activity.getAccount() != null && ShadowContentResolver.getStatus(ADMIN, Device.AUTHORITY, true).syncRequests > 0);
		Device.runRequestedSync(ADMIN);
		Device.settle();
	}

	/** Runs the syncs the pages go on requesting until they ask for no more. */
	void drainSyncs() throws Exception {
		// The cap of 8 stops a page that keeps requesting syncs from looping forever.
		for (int i = 0; i < 8 && Device.runRequestedSync(ADMIN); i++)
			Device.settle();
	}

	/**
	 * The page's fragment exists only after the pager switches to it and the device settles.
	 */
	ListFragment page(ConsoleSection section) throws Exception {
		((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(section.ordinal());
		Device.settle();
		// The tag follows the pager's form "android:switcher:<pager id>:<position>".
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + section.ordinal());
	}

	/** The texts of each row the page's adapter shows. */
	static List<String> rows(ListFragment fragment) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = fragment.getListAdapter();
		// A null convertView makes each row inflate a fresh view.
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(text(adapter.getView(i, null, fragment.getListView())).trim());
		return rows;
	}

	static String text(View view) {
		// Each text view adds its text and a space, so "Users" and "6" read as "Users 6" once
		// trimmed.
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(text(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
