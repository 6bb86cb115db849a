package com.nordanor.android.free.googleapps.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The start (not a test, and left out of the test run): the console on its host, Robolectric,
 * with the device's part done by Device (account, API stand-in, sync manager). Passes the welcome
 * screen, picks the first account, runs the syncs the app asks for, and prints each page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleStart extends ConsoleScreens {

	@Test
	public void start() throws Exception {
		launch();
		System.out.println("== Welcome screen shown; Start pressed");
		// A RESULT_OK answer to the welcome activity counts as pressing Start.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("== Account picker: " + picker.getListView().getAdapter().getItem(0) + " chosen");
		shadowOf(picker).clickOnItem(0);
		syncAll();
		for (ConsoleSection section : ConsoleSection.values()) {
			ListFragment page = page(section);
			// Three passes, each reaching the last row and running the syncs it asked for, so up
			// to three further pages arrive.
			for (int i = 0; i < 3; i++) {
				rows(page); // the last row is reached: a next-page row asks for more
				drainSyncs();
			}
			List<String> rows = rows(page);
			System.out.println("== " + section.name() + " (" + rows.size() + " rows)");
			for (String row : rows)
				System.out.println("   " + row.replaceAll("\\s+", " "));
		}
	}
}
