/*
 * Runs a background sync of one Google Apps domain for one account. onPerformSync gets an auth
 * token, loads domain info when asked or when no customer id is known, then runs the user, log and
 * group syncs selected by bit flags in the extras, in that order. Each sub-sync fetches through
 * GoogleAppsSync or RESTConnector, retries once with a fresh token on expiry, and maps HTTP status
 * codes onto SyncResult counters. The fields authToken, accountManager and lastSyncTime are shared
 * state that these methods read and replace in sequence. When a log sync is not manual, it may
 * post a notification that counts admin actions.
 */
package com.nordanor.android.free.googleapps.console.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Bundle;
import android.util.Log;

import com.google.api.client.googleapis.auth.clientlogin.ClientLogin;
import com.google.api.client.http.HttpResponseException;
import com.nordanor.android.free.googleapps.console.MainConsoleActivity;
import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.ui.LogListFragment;
import com.nordanor.android.free.googleapps.console.contentproviders.UserRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.ActivityRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.LogEventField;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.GoogleAppsSync;
import com.nordanor.android.free.googleapps.console.util.Utils;
import com.nordanor.android.free.googleapps.console.datafeed.DomainInfo;
import com.nordanor.android.free.googleapps.console.datafeed.RESTConnector;
import com.nordanor.android.free.googleapps.console.datafeed.TokenExpiredException;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


public class GoogleAppsSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * verbose and debug are computed from logLevel once, at class initialisation, so assigning
     * logLevel later does not change either flag.
     */
    public static int logLevel = 0;
    private final static String TAG = GoogleAppsSyncAdapter.class.getName();
    /**
     * True only when logLevel exceeds 1; with the default of 0 both flags are false.
     */
    public static boolean verbose = logLevel > 1;
    
    public static boolean debug = logLevel > 0;
    
    private final Context context;
    /**
     * Cleared at the start of every sync and replaced whenever a retry refreshes it. A refresh in
     * one sub-sync therefore carries into the sub-syncs that run after it.
     */
    String authToken = null;
    AccountManager accountManager = null;
    ClientLogin.Response clientLogin = new ClientLogin.Response();
    /**
     * Set to the current time after each successful sub-sync and kept on the instance between sync
     * runs. Only fetchUsers reads it.
     */
    private Date lastSyncTime;
    
    /**
     * Event names that notifyEvents counts; log records with any other event name never appear in
     * a notification.
     */
    private static final Set<String> ADMIN_ACTIONS = new HashSet<String>();
    static {
        ADMIN_ACTIONS.add("GRANT_ADMIN_PRIVILEGE");
        ADMIN_ACTIONS.add("CREATE_USER");
        ADMIN_ACTIONS.add("DELETE_USER");
        ADMIN_ACTIONS.add("SUSPEND_USER");
        ADMIN_ACTIONS.add("TOGGLE_AUTOMATIC_CONTACT_SHARING");
        ADMIN_ACTIONS.add("UNSUSPEND_USER");
    }
    
    public GoogleAppsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        // Drops any token left over from a previous run on this adapter instance.
        authToken = null;
        // The case-insensitive @gmail.com check returns before the try block. Such accounts get
        // neither the SYNC_STARTED nor the SYNC_STOPPED broadcast.
        if (account.name.toLowerCase().endsWith("@gmail.com")) {
            Log.wtf(TAG, "Sync for gmail account : " + account.name + " is not supported. ");
            return;
        }



        try {
            // Sent inside the try so that the finally block always pairs it with SYNC_STOPPED,
            // including the early return for a null domain and every caught exception.
            context.sendBroadcast(new Intent("com.nordanor.android.free.googleapps.console.SYNC_STARTED"));
            // Bit mask of the data to sync: 1 users, 2 groups, 4 logs, 0x10 domain info. For
            // example, 0x15 selects domain info, users and logs. A missing key gives 0, which
            // syncs nothing unless the customer id is also missing.
            int dataToSync = extras.getInt("com.nordanor.android.free.googleapps.datatosync", 0);

            boolean loadDomainInfo = (dataToSync & 0x10) == 0x10;

            accountManager = AccountManager.get(context);
            if(debug) Log.d(TAG, "Getting AUTH TOKEN");
            //get auth token
            authToken = accountManager.blockingGetAuthToken(account, "apps", true);
            if(debug) Log.d(TAG, "Got TOKEN");
            String domain = extras.getString("apps_domain");
            // Without a domain no sub-sync can run, so the method returns; the finally block still
            // broadcasts SYNC_STOPPED.
            if(domain == null) {
                Log.wtf(TAG,"DOMAIN IS NULL!!! WHY?????? " + extras.toString());
                return;
            }
            
            // syncLogs reads the customer id from the extras, so a missing id forces a domain info
            // load even when bit 0x10 is clear.
            if(extras.getString("google.apps.customerId") == null) {
                loadDomainInfo = true;
            }
            
            if(loadDomainInfo) {
                DomainInfo domainInfo = syncDomainInfo(account, domain, extras, authority, provider, syncResult);
                Intent intent = new Intent("com.nordanor.android.free.googleapps.console.DOMAIN_INFO_LOADED");
                intent.putExtra("domain_info", domainInfo);
                // The broadcast goes out even when domainInfo is null after a failed load, so
                // receivers see a null extra in that case.
                context.sendBroadcast(intent);
                
                if(domainInfo != null) {
                    // Stores the customer id in the same extras Bundle that syncLogs reads later
                    // in this call. This is why domain info must be loaded before the log sync.
                    extras.putString("google.apps.customerId", domainInfo.get("customerId"));
                }
            }

            // The order is users, then logs, then groups. Only syncGroups throws, and it runs
            // last, so a group failure cannot skip the other two.
            if((dataToSync & 1) == 1) {
                syncUsers(account, domain, extras, authority, provider, syncResult);
            }
            if((dataToSync & 4) == 4) {
                syncLogs(account, domain, extras, authority, provider, syncResult);
            }
            if((dataToSync & 2) == 2) {
                syncGroups(account, domain, extras, authority, provider, syncResult);
            }
        } catch (AuthenticatorException e) {
            syncResult.stats.numAuthExceptions++;
            Log.e(TAG, "AuthenticatorException", e);
        } catch (OperationCanceledException e) {
            Log.e(TAG, "OperationCanceledExcetpion", e);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            syncResult.stats.numIoExceptions++;
        } catch (ParseException e) {
            syncResult.stats.numParseExceptions++;
            Log.e(TAG, "ParseException", e);
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, "Exception", e);
        } finally {
            context.sendBroadcast(new Intent("com.nordanor.android.free.googleapps.console.SYNC_STOPPED"));
        }
    }

    /**
     * Returns null on any failure; every exception is handled here, so nothing propagates to
     * onPerformSync.
     */
    private DomainInfo syncDomainInfo(Account account, String domain,
            Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        DomainInfo domainInfo = null;
        try {
            if(debug) Log.d(TAG, "Start Domain Info");
            String email = account.name;  
            try {
                domainInfo = RESTConnector.getDomainInfo(domain, email, authToken, null, null);
                if(debug) Log.d(TAG, "SAVING Domain info " + domainInfo);  
            } catch (HttpResponseException e) {
                if (e instanceof TokenExpiredException) {
                    // The stale token is invalidated first, so that blockingGetAuthToken does not
                    // hand back the same cached value.
                    accountManager.invalidateAuthToken("com.google", authToken);
                    authToken = accountManager.blockingGetAuthToken(account, "apps", true);
                    Log.e(TAG, "TokenExpiredException, retring 1 time", e);
                }
                domainInfo = RESTConnector.getDomainInfo(domain, email, authToken, null, null);
            }
            if(debug) Log.d(TAG,"FInish domain info sync");  
            lastSyncTime = new Date();
        } catch (HttpResponseException e) {
            // Status mapping: 401 invalidates the token and counts an auth exception; 403 does the
            // same and also shows a message to the user; 400 is only logged; any other code, for
            // example 500, counts as an IO exception.
            int statusCode = e.getStatusCode();
            if(statusCode == 401) {
              //this can happen if the token is stale
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                Log.e(TAG, "AuthenticationException", e);
            } else if(statusCode == 403) {
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                // The server's status message is combined with the localized authErrorString and
                // shown to the user.
                showMessage(e.getStatusMessage() + "\n" + context.getResources().getString(R.string.authErrorString), true);
                Log.e(TAG, "AuthorizedException", e);
            } else if(statusCode == 400) {
              //note: a 400 does not increase io exception.
                Log.e(TAG, e.getMessage(), e);
            } else {
                //Otherwise give up and increase io exception.
                syncResult.stats.numIoExceptions++;
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, e.getMessage(), e);
        }
        
        return domainInfo;
    }

    /**
     * Fetches the domain's users and hands a non-empty result to GoogleAppsSync.syncUsers.
     * Failures are counted into syncResult and never rethrown.
     */
    private void syncUsers(Account account, String domain,
            Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) {
        try {
            // The same starting username is passed to both the fetch and the store call, so both
            // work on the same range of users.
            String loadFromUser = extras.getString("com.nordanor.android.free.googleapps.loadFromUsername");
            if(debug) Log.d(TAG,"Start sync users from username: " + loadFromUser);
            String email = account.name;  
            List<UserRecord> users;
            try {
                // When domain info was loaded earlier in this run, lastSyncTime already holds that
                // moment, and fetchUsers receives it.
                users = GoogleAppsSync.fetchUsers(email, domain, authToken, lastSyncTime, null, loadFromUser);
            } catch (TokenExpiredException e) {
                accountManager.invalidateAuthToken("com.google", authToken);
                authToken = accountManager.blockingGetAuthToken(account, "apps", true);
                Log.e(TAG, "TokenExpiredException, retring 1 time", e);
                users = GoogleAppsSync.fetchUsers(email, domain, authToken, lastSyncTime, null, loadFromUser);
            }
            if(users != null) {
                for(UserRecord user : users) {
                    // Every fetched record gets localId "-1" before it is handed to the store.
                    user.localId = "-1";
                }
            }
            
            if(debug) Log.d(TAG,"Calling googleAppsManager's sync users");
            // A null or empty result skips the store call entirely, but lastSyncTime is still
            // advanced below.
            if(users != null && users.size() > 0) {
                GoogleAppsSync.syncUsers(context, email, users, loadFromUser);
            }
            if(debug) Log.d(TAG,"FInish user sync");
            if(debug) Log.d(TAG,syncResult.toString());
            lastSyncTime = new Date();
        } catch (HttpResponseException e) {
            int statusCode = e.getStatusCode();
            if(statusCode == 401) {
              //this can happen if the token is stale
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                Log.e(TAG, "AuthenticationException", e);
            } else if(statusCode == 403) {
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                showMessage(e.getStatusMessage() + "\n" + context.getResources().getString(R.string.authErrorString), true);
                Log.e(TAG, "AuthorizedException", e);
            } else if(statusCode == 400) {
              //note: a 400 does not increase io exception.
                Log.e(TAG, e.getMessage(), e);
            } else {
                //Otherwise give up and increase io exception.
                syncResult.stats.numIoExceptions++;
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Pages through groups until the server stops signalling more. Unlike the other sub-syncs,
     * non-HTTP failures are rethrown to onPerformSync.
     */
    private void syncGroups(Account account, String domain,
            Bundle extras, String authority, ContentProviderClient provider,
            SyncResult syncResult) throws IOException {
        // Null asks for the first page; after that it holds the cursor for the next page.
        String lastGroup = null;
        try {
            if(debug) Log.d(TAG,"Start sync groups from groupId: " + lastGroup);
            String email = account.name;  
            List<GroupRecord> groups;
            do {
                try {
                    groups = GoogleAppsSync.fetchGroups(email, domain, authToken, lastGroup);
                } catch (TokenExpiredException e) {
                    accountManager.invalidateAuthToken("com.google", authToken);
                    authToken = accountManager.blockingGetAuthToken(account, "apps", true);
                    Log.e(TAG, "TokenExpiredException, retring 1 time", e);
                    groups = GoogleAppsSync.fetchGroups(email, domain, authToken, lastGroup);
                }
                
                // Reset on every pass, so the loop ends unless this page's last record sets a new
                // cursor.
                lastGroup = null;
                if (groups != null && groups.size() > 0) {
                    GroupRecord groupRecord = groups.get(groups.size() - 1);
                    // state 2 on the last record marks that more groups follow
                    if (groupRecord.currentState == 2) {
                        lastGroup = groupRecord.groupEmail;
                        // The marker record is removed so it is not stored, and its groupEmail
                        // becomes the next page's cursor. For example, a page of 101 records whose
                        // last has state 2 stores 100 and then fetches again from that email.
                        groups.remove(groupRecord);
                    }

                    if (debug)
                        Log.d(TAG, "Calling googleAppsManager's sync groups");
                    // Each page is stored as soon as it arrives, so earlier pages stay saved if a
                    // later page fails.
                    GoogleAppsSync.syncGroups(context, email, groups);
                    if (debug) {
                        Log.d(TAG, syncResult.toString());
                    }
                }
            } while (lastGroup != null);
            lastSyncTime = new Date();
        } catch (HttpResponseException e) {
            int statusCode = e.getStatusCode();
            if(statusCode == 401) {
              //this can happen if the token is stale
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                Log.e(TAG, "AuthenticationException", e);
            } else if(statusCode == 403) {
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                showMessage(e.getStatusMessage() + "\n" + context.getResources().getString(R.string.authErrorString), true);
                Log.e(TAG, "AuthorizedException", e);
            } else if(statusCode == 400) {
              //note: a 400 does not increase io exception.
                Log.e(TAG, e.getMessage(), e);
            } else {
                //Otherwise give up and increase io exception.
                syncResult.stats.numIoExceptions++;
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            // counted by the caller's IOException handler
            Log.e(TAG, e.getMessage(), e);
            // Wraps the failure in an IOException so that onPerformSync's IOException handler
            // counts it.
            throw new IOException(e.getMessage(), e);
        } 
    }

    /**
     * Fetches log events, stores them, and for non-manual syncs hands them to notifyEvents.
     */
    private void syncLogs(Account account, String domain, Bundle extras,
            String authority, ContentProviderClient provider,
            SyncResult syncResult) {

        // The customer id may be null if the domain info load failed; it is passed on unchanged.
        String customer = extras.getString("google.apps.customerId");
        String loadFromContinuationToken = extras.getString("com.nordanor.android.free.googleapps.loadFromLogContinuationToken");
        if(debug) Log.d(TAG,"Start sync log from token: " + loadFromContinuationToken);

        try {
            String email = account.name;  
            final String startTime;
            final String endTime;
            final String eventName;
            String actorEmail = null;
            
            String query = extras.getString("query");
            // With a query, the search uses the event-name and actor filters from the extras and
            // ends at the older stored timestamp. Without one, it fetches everything after the
            // newer stored timestamp, with no filters.
            if (query != null) { 
                eventName = extras.getString(LogEventField.EVENT_NAME.name());
                actorEmail = extras.getString(LogEventField.ACTOR_EMAIl.name());
                
                startTime = null;
                endTime = GoogleAppsSync.getOlderTimestamp(context, domain);
            } else {
                eventName = null;
                startTime = GoogleAppsSync.getNewerTimestamp(context, domain);
                endTime = null;
            }
            
            List<ActivityRecord> logs;
            try {
                logs = GoogleAppsSync.fetchLogEntries(email, domain, authToken, customer, eventName, actorEmail, 
                        null, loadFromContinuationToken, startTime, endTime);
            } catch (TokenExpiredException e) {
                accountManager.invalidateAuthToken("com.google", authToken);
                authToken = accountManager.blockingGetAuthToken(account, "apps", true);
                Log.e(TAG, "TokenExpiredException, retring 1 time", e);
                logs = GoogleAppsSync.fetchLogEntries(email, domain, authToken, customer, eventName, actorEmail, 
                        null, loadFromContinuationToken, startTime, endTime);
            }
            if(debug) Log.d(TAG,"Calling googleAppsManager's sync log");
            // Passes whether this fetch came from a query, so the store can treat search results
            // differently from incremental ones.
            GoogleAppsSync.syncLogs(context, email, logs, (query != null));
            if(debug) Log.d(TAG,"Finish log sync");
            // Manual syncs never post notifications; only automatic runs do.
            if (!extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false)) {
                notifyEvents(logs, domain, email);
            }
            if(debug) Log.d(TAG,syncResult.toString());
            lastSyncTime = new Date();
        } catch (HttpResponseException e) {
            int statusCode = e.getStatusCode();
            if(statusCode == 401) {
              //this can happen if the token is stale
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                Log.e(TAG, "AuthenticationException", e);
            } else if(statusCode == 403) {
                accountManager.invalidateAuthToken("com.google", authToken);
                syncResult.stats.numAuthExceptions++;
                showMessage(e.getStatusMessage() + "\n" + context.getResources().getString(R.string.authErrorString), true);
                Log.e(TAG, "AuthorizedException", e);
            } else if(statusCode == 400) {
              //note: a 400 does not increase io exception.
                Log.e(TAG, e.getMessage(), e);
            } else {
                //Otherwise give up and increase io exception.
                syncResult.stats.numIoExceptions++;
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (Exception e) {
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, e.getMessage(), e);
        }
        
    }

    /**
     * Counts admin actions per event name in the fetched batch. If any are found, it posts one
     * notification that opens the log list for this account.
     */
    private void notifyEvents(List<ActivityRecord> log, String domain, String email) {
        if(log != null && log.size() > 0) {
            int lastId = 0;
            // Each record id is masked to its low 31 bits, so each term is non-negative, but their
            // sum may wrap. For example, ids 5 and 9 give 14. A batch with the same first and last
            // ids later yields the same notification id.
            lastId += (int) (log.get(0).id & 0x7FFFFFFF);
            lastId += (int) (log.get(log.size() - 1).id & 0x7FFFFFFF);
            
            Resources res = getContext().getResources();
            // Two parallel arrays: Utils.replaceValue maps an event name to the description at the
            // matching index.
            String[] eventnames = res.getStringArray(R.array.entryvalues_eventname_list_preference);
            String[] eventnamesDescription = res.getStringArray(R.array.entries_eventname_list_preference);
            Map<String, Object[]> notificationInfo = new HashMap<String, Object[]>();
            for (ActivityRecord rec : log) {
                if (ADMIN_ACTIONS.contains(rec.eventName)) {
                    // Each map entry holds {display label, Integer count}. For example, three
                    // DELETE_USER records and one CREATE_USER record give two entries with counts
                    // 3 and 1.
                    Object[] info = notificationInfo.get(rec.eventName);
                    if (info == null) {
                        info = new Object[] {
                                Utils.replaceValue(rec.eventName, eventnames, eventnamesDescription),
                                1
                        };
                        notificationInfo.put(rec.eventName, info);
                    } else {
                        info[1] = ((Integer) info[1]) + 1;
                    }
                }
            }
            
            // Nothing is posted when the batch has no admin actions.
            if (!notificationInfo.isEmpty()) {
                Context context = getContext();
                
                Intent notificationIntent = new Intent(context, MainConsoleActivity.class);
                notificationIntent.setAction("com.nordanor.android.REACT_TO_NOTIFICATION");
                notificationIntent.putExtra("account", email);
                notificationIntent.putExtra("fragment", LogListFragment.class.getName());
                
                // Adding the email's hash keeps ids for different accounts apart when the same
                // lastId occurs.
                int id = lastId + email.hashCode();
                // The request code is the domain's hash, and FLAG_CANCEL_CURRENT cancels any
                // existing matching PendingIntent before this one is created.
                PendingIntent contentIntent = PendingIntent.getActivity(context, domain.hashCode(), 
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                CharSequence tickerText = res.getString(R.string.notificationTickerText);
                long when = System.currentTimeMillis();
                
                CharSequence contentTitle = res.getString(R.string.contentTitle) + " " + domain;
                
                Notification.InboxStyle big = new Notification.InboxStyle();
                
                // The inbox style shows at most five lines and sets a summary when more exist.
                // notes still collects every line as the content text.
                int maxLines = 5;
                int added = 0;
                String more = null;

                String notes = "";
                // HashMap iteration order is unspecified, so which five events get inbox lines is
                // not fixed.
                for (String event : notificationInfo.keySet()) {
                    Object[] info = notificationInfo.get(event);
                    
                    String line = info[0] + " -  " + info[1];
                    notes += line + "\n";
                    if (added < maxLines) {
                        big.addLine(line);
                        added++;
                    } else {
                        more = "And there is more";
                    }
                }
                
                if (more != null) {
                    big.setSummaryText(more);
                }
                
                Notification.Builder builder = new Notification.Builder(context);
                // getNotification is deprecated, hence the warning suppression.
                @SuppressWarnings("deprecation")
                Notification notification = builder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_text_holo_dark)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_text_holo_dark))
                    .setTicker(tickerText)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(notes)
                    .setStyle(big)
                    .getNotification();
                    
                // Posting with an id already in use replaces that notification instead of adding a
                // new one.
                notificationManager.notify(id, notification);
            }

        }
    }


    /**
     * Delegates to Utils.logError with this class's tag; showToUser decides whether the user also
     * sees the message.
     */
    private void showMessage(String msg, boolean showToUser) {
        Utils.logError(context, TAG, msg, showToUser);
    }
    

}
