package com.nordanor.android.free.googleapps.console.syncadapter;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;

import apiserver.AppsApiServer;
import com.nordanor.android.free.googleapps.console.datafeed.RESTConnector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The device's part around the app: the com.google account and its tokens on the account
 * manager, the API stand-in with its sample data, and the sync manager, which runs the adapter
 * of the app's sync service for each sync the app requests.
 */
public class Device {

	public static final String AUTHORITY = "com.nordanor.android.free.googleapps";
	public static final Account ADMIN = new Account("admin@example.com", "com.google");

	/** The sign-in service's part: a token that is invalidated is replaced by a fresh one. */
	@Implements(AccountManager.class)
	public static class RenewingAccountManager extends ShadowAccountManager {
		@Implementation
		@Override
		protected void invalidateAuthToken(String accountType, String authToken) {
			// Only the "apps" token is renewed, and always with the admin's token, whichever
			// account held it.
			super.invalidateAuthToken(accountType, authToken);
			for (Account account : getAccountsByType(accountType))
				if (peekAuthToken(account, "apps") == null)
					setAuthToken(account, "apps", "apps-admin");
		}
	}

	public static AppsApiServer server;
	private static int syncsRun;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void start() throws Exception {
		server = new AppsApiServer(Paths.get("stubs/server/apiserver/sample-domain.json"));
		// Static, so start must run before any sync reaches the server.
		RESTConnector.baseUrl = server.baseUrl();
		syncsRun = 0;
		ShadowAccountManager accounts = shadowOf(AccountManager.get(context()));
		accounts.addAuthenticator("com.google");
		addAccount(ADMIN, "apps-admin", "cp-admin");
	}

	public static void addAccount(Account account, String appsToken, String cpToken) {
		ShadowAccountManager accounts = shadowOf(AccountManager.get(context()));
		accounts.addAccount(account);
		AccountManager.get(context()).setAuthToken(account, "apps", appsToken);
		AccountManager.get(context()).setAuthToken(account, "cp", cpToken);
	}

	public static void stop() {
		server.stop();
	}

	/** Runs the adapter the sync service creates, off the main thread, as the sync manager does. */
	public static SyncResult sync(Account account, Bundle extras) throws Exception {
		// The adapter sits in a static field that outlives a test, so it is cleared before the
		// service is set up again.
		GoogleAppsSyncService.syncAdapter = null;
		Robolectric.setupService(GoogleAppsSyncService.class);
		ContentProviderClient provider = context().getContentResolver().acquireContentProviderClient(AUTHORITY);
		SyncResult result = new SyncResult();
		Thread thread = new Thread(() -> GoogleAppsSyncService.syncAdapter.onPerformSync(account, extras, AUTHORITY, provider, result));
		thread.start();
		// Waits 30 s at most and then carries on even if the sync still runs.
		thread.join(30000);
		provider.close();
		// Delivers the broadcasts and toasts the sync posted to the main thread before the caller
		// checks them.
		idle();
		return result;
	}

	/** Runs the sync the app requested last, if it requested one since the last run. */
	public static boolean runRequestedSync(Account account) throws Exception {
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY, true);
		// syncRequests only grows, and several requests since the last run give one sync with the
		// last request's extras.
		if (status.syncRequests <= syncsRun)
			return false;
		syncsRun = status.syncRequests;
		sync(account, new Bundle(status.syncExtras));
		return true;
	}

	/** Runs the main looper's due messages, with the device's clock 20 ms on. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Idles the main looper while background loaders and tasks run (past a loader's throttle). */
	public static void settle() throws InterruptedException {
		// 60 rounds of 20 ms idling and 20 ms sleep give loaders about 1.2 s.
		for (int i = 0; i < 60; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/** Idles the main looper until the condition holds (ten seconds at most). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 s. Running out does not fail here; the caller's
		// assertion does.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		// Runs whatever the background work posted as the condition became true.
		idle();
	}
}
