/*
 * Exposes five SQLite tables (users, adminlog, groups, aliases and usergroups) through a content
 * provider, routing every request by the integer code that one shared URI matcher assigns to its
 * URI. A query uses that code to pick a table, a column map and a default sort order. For item
 * URIs it also restricts the read to the numeric id in the second path segment, and insert, update
 * and delete use the same table choice and id restriction. One DatabaseHelper, created in
 * onCreate, supplies the database handles. After each matched delete or update, and after each
 * successful insert, notifyChange is called so that cursors returned by query, which register on
 * their request URI, learn to reload. Live-folder URIs are accepted only by query and getType.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uri Types:<ul>
 * <li>users (1), users/# (2), live_folders/users (3)</li>
 * <li>logevents (4), logevents/# (5), live_folders/logevents (6)</li>
 * <li>groups (7), groups/# (8), live_folders/groups (9)</li>
 * <li>aliases (10), aliases/# (11)</li>
 * <li>usergroups (12), usergroups/# (13)</li>
 * </ul>
 */
public class AppDataProvider extends ContentProvider {
	
	/**
	 * Package-visible so DatabaseHelper can log its upgrade warning under the same tag.
	 */
	static final String TAG = AppDataProvider.class.getName();
	
    /**
     * A URI that matches no pattern yields NO_MATCH, which every switch below sends to its default
     * branch and an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {	
    	
        // The codes registered here are the case labels used by every method below. "#" matches
        // only a numeric segment, so "users/42" gives 2 while "users/abc" matches nothing.
        URI_MATCHER.addURI("com.example.android.free.googleapps", "users", 1);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "users/#", 2);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "live_folders/users", 3);

        // Log events live in the adminlog table; codes 4 to 6 repeat the table, item and
        // live-folder pattern used for users.
        URI_MATCHER.addURI("com.example.android.free.googleapps", "logevents", 4);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "logevents/#", 5);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "live_folders/logevents", 6);

        URI_MATCHER.addURI("com.example.android.free.googleapps", "groups", 7);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "groups/#", 8);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "live_folders/groups", 9);
 
        // Aliases and usergroups register no live-folder URI, so they have only a table code and
        // an item code each.
        URI_MATCHER.addURI("com.example.android.free.googleapps", "aliases", 10);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "aliases/#", 11);               
   
        URI_MATCHER.addURI("com.example.android.free.googleapps", "usergroups", 12);
        URI_MATCHER.addURI("com.example.android.free.googleapps", "usergroups/#", 13);  
    
    }

    /**
     * Maps each column name a caller may request to the SQL text actually selected. With a map
     * set, SQLiteQueryBuilder rejects requested columns that are not keys, and a null projection
     * selects every value in the map. Identity entries mean the keys must equal the users columns
     * created in DatabaseHelper.
     */
    private static HashMap<String, String> usersProjectionMap;
    static {
         usersProjectionMap = new HashMap<String, String>();
        usersProjectionMap.put("_id", "_id");  
        usersProjectionMap.put("_currentstate", "_currentstate");    
        usersProjectionMap.put("username", "username");
        usersProjectionMap.put("_responsecode", "_responsecode");
        usersProjectionMap.put("created", "created");
        usersProjectionMap.put("lastlogin", "lastlogin");
        usersProjectionMap.put("lastname", "lastname");
        usersProjectionMap.put("firstname", "firstname");
        usersProjectionMap.put("domain", "domain");
        usersProjectionMap.put("isAdmin", "isAdmin");
        usersProjectionMap.put("isSuspended", "isSuspended");
        usersProjectionMap.put("isChangePwdNextLogin", "isChangePwdNextLogin");
        usersProjectionMap.put("isAgreedToTerms", "isAgreedToTerms");
        usersProjectionMap.put("ipWhitelisted", "ipWhitelisted");
        usersProjectionMap.put("isDeleted", "isDeleted");
        usersProjectionMap.put("etag", "etag");
        usersProjectionMap.put("user_photo", "user_photo");
    }    
    

    
    /**
     * Live-folder rows expose only _id and name. "username AS name" renames the column, so a user
     * row with username "ann" comes back with name = "ann".
     */
    private static HashMap<String, String> liveUsersProjectionMap;
    static {
    	liveUsersProjectionMap = new HashMap<String, String>();
    	liveUsersProjectionMap.put("_id", "_id AS _id");
    	liveUsersProjectionMap.put("name", "username AS name");
    }
    
    

    /**
     * Mirrors the adminlog columns one for one; a key with no matching column in the table makes
     * the query fail when it is selected.
     */
    private static HashMap<String, String> logEventsProjectionMap;
    static {
         logEventsProjectionMap = new HashMap<String, String>();
         logEventsProjectionMap.put("_id", "_id");        
         logEventsProjectionMap.put("_currentstate", "_currentstate");    
        
         logEventsProjectionMap.put("_responsecode", "_responsecode");
         logEventsProjectionMap.put("domain", "domain");
         logEventsProjectionMap.put("entryid", "entryid");
         logEventsProjectionMap.put("actiondate", "actiondate");
         logEventsProjectionMap.put("adminemail", "adminemail");
         logEventsProjectionMap.put("ip", "ip");
         logEventsProjectionMap.put("type", "type");
         logEventsProjectionMap.put("name", "name");
         logEventsProjectionMap.put("eventparams", "eventparams");
         logEventsProjectionMap.put("isDeleted", "isDeleted");              
    }    
    
    

    
    /**
     * The live folder names each log event by its type and describes it by the admin's email.
     */
    private static HashMap<String, String> liveLogEventsProjectionMap;
    static {
    	liveLogEventsProjectionMap = new HashMap<String, String>();
    	liveLogEventsProjectionMap.put("_id", "_id AS _id");
    	liveLogEventsProjectionMap.put("name", "type AS name");
    	liveLogEventsProjectionMap.put("description", "adminemail AS description");
    }    
    
    
    
    
    /**
     * Each value is placed into the SELECT unchanged, so every key must equal a groups column
     * exactly as DatabaseHelper spells it.
     */
    private static HashMap<String, String> groupsProjectionMap;
    static {
         groupsProjectionMap = new HashMap<String, String>();
         groupsProjectionMap.put("_id", "_id");        
         groupsProjectionMap.put("_currentstate", "_currentstate");    
         groupsProjectionMap.put("email", "email");
         groupsProjectionMap.put("_responsecode", "_responsecode");
         groupsProjectionMap.put("name", "name");
         groupsProjectionMap.put("mailpermission", "mailpermission");
         groupsProjectionMap.put("preset", "preset");
         groupsProjectionMap.put("description", "description");
         groupsProjectionMap.put("whocanjoin", "whocanjoin");
         groupsProjectionMap.put("whocanviewmembers", "whocanviewmembers");
         groupsProjectionMap.put("whocanviewgroup", "whocanviewgroup");
         groupsProjectionMap.put("whocaninvite", "whocaninvite");
         groupsProjectionMap.put("allowexternal", "allowexternal");
         groupsProjectionMap.put("whocanpost", "whocanpost");
         groupsProjectionMap.put("allowwebpost", "allowwebpost");
         groupsProjectionMap.put("lang", "lang");
         groupsProjectionMap.put("msgsize", "msgsize");
         groupsProjectionMap.put("isarchived", "isarchived");
         groupsProjectionMap.put("archiveonly", "archiveonly");
         groupsProjectionMap.put("moderation", "moderation");
         groupsProjectionMap.put("replyto", "replyto");
         groupsProjectionMap.put("customreplyto", "customreplyto");
         groupsProjectionMap.put("denynotify", "denynotify");
         groupsProjectionMap.put("defaultnotify", "defaultnotify");
         groupsProjectionMap.put("showindirectory", "showindirectory");
         groupsProjectionMap.put("allowgooglecommnucation", "allowgooglecommnucation");
         groupsProjectionMap.put("memberscanpost", "memberscanpost");
         groupsProjectionMap.put("font", "font");
         groupsProjectionMap.put("domain", "domain");
         groupsProjectionMap.put("isDeleted", "isDeleted");        
    }    
    
   
    
    /**
     * Group live folders label each row by its email address, renamed to name.
     */
    private static HashMap<String, String> liveGroupsProjectionMap;
    static {
    	liveGroupsProjectionMap = new HashMap<String, String>();
    	liveGroupsProjectionMap.put("_id", "_id AS _id");
    	liveGroupsProjectionMap.put("name", "email AS name");
    }    

    
    
    /**
     * Used by both alias codes; the default sort on username can use the username index
     * DatabaseHelper creates on aliases.
     */
    private static HashMap<String, String> aliasesProjectionMap;
    static {
         aliasesProjectionMap = new HashMap<String, String>();
         aliasesProjectionMap.put("_id", "_id");     
         aliasesProjectionMap.put("_currentstate", "_currentstate");  
         aliasesProjectionMap.put("username", "username");
         aliasesProjectionMap.put("_responsecode", "_responsecode");
         aliasesProjectionMap.put("useralias", "useralias");
         aliasesProjectionMap.put("domain", "domain");
         aliasesProjectionMap.put("isDeleted", "isDeleted");   
    }    
    
    
    
    /**
     * Used by both usergroups codes; their default order memberid matches the index DatabaseHelper
     * builds on that column.
     */
    private static HashMap<String, String> userGroupsProjectionMap;
    static {
         userGroupsProjectionMap = new HashMap<String, String>();
         userGroupsProjectionMap.put("_id", "_id");        
         userGroupsProjectionMap.put("_currentstate", "_currentstate");    
         userGroupsProjectionMap.put("memberid", "memberid");
         userGroupsProjectionMap.put("_responsecode", "_responsecode");
         userGroupsProjectionMap.put("email", "email");
         userGroupsProjectionMap.put("name", "name");
         userGroupsProjectionMap.put("description", "description");
         userGroupsProjectionMap.put("domain", "domain");
         userGroupsProjectionMap.put("isDeleted", "isDeleted");
         userGroupsProjectionMap.put("owner", "owner");
         userGroupsProjectionMap.put("directmemeber", "directmemeber");
         userGroupsProjectionMap.put("groupmembertype", "groupmembertype");
    }        
    
    /**
     * Created once in onCreate and shared by every later call; SQLiteOpenHelper opens or creates
     * the file only on the first getReadableDatabase or getWritableDatabase.
     */
    private DatabaseHelper dbHelper;

	/**
	 * No database I/O happens here; the first query or write opens the file, and returning true
	 * reports that the provider loaded.
	 */
	@Override
	public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Builds a SELECT in two stages: the switch fixes the table, column map, optional id filter
     * and default order, then the caller's projection, selection, arguments and sort order are
     * applied on top.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String orderBy;
        switch (URI_MATCHER.match(uri)) {
  
            case 1: // users
                // The full users table is read in username order unless the caller supplies its
                // own sort.
                qb.setTables("users");
                qb.setProjectionMap(usersProjectionMap);
                orderBy = "username ASC";
                break;        	
        	
            case 2: // users/#
                qb.setTables("users");
                qb.setProjectionMap(usersProjectionMap);
                // Path segment 0 is the table name and segment 1 the id. appendWhere ANDs the id
                // with the caller's selection, so "users/7" with selection "isAdmin=1" reads rows
                // where _id=7 and isAdmin=1.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "username ASC";
                break;

            // Reads the users table but returns only the renamed live-folder columns.
            case 3: // live_folders/users
                qb.setTables("users");
                qb.setProjectionMap(liveUsersProjectionMap);
                orderBy = "username ASC";
                break;
                
            case 4: // logevents
                qb.setTables("adminlog");
                qb.setProjectionMap(logEventsProjectionMap);
                // Log events default to newest first.
                orderBy = "actiondate DESC";
                break;                
                
            case 5: // logevents/#
                qb.setTables("adminlog");
                qb.setProjectionMap(logEventsProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "actiondate DESC";
                break;
                
            case 6: // live_folders/logevents
                qb.setTables("adminlog");
                qb.setProjectionMap(liveLogEventsProjectionMap);
                orderBy = "actiondate DESC";
                break;
                
            // Groups default to ordering by email address.
            case 7: // groups
                qb.setTables("groups");
                qb.setProjectionMap(groupsProjectionMap);
                orderBy = "email ASC";
                break;                
                
            case 8: // groups/#
                qb.setTables("groups");
                qb.setProjectionMap(groupsProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "email ASC";
                break;          
                
            case 9: // live_folders/groups
                qb.setTables("groups");
                qb.setProjectionMap(liveGroupsProjectionMap);
                orderBy = "email ASC";
                break;   
                
            case 10: // aliases
                qb.setTables("aliases");
                qb.setProjectionMap(aliasesProjectionMap);
                orderBy = "username ASC";
                break;     
                
            case 11: // aliases/#
                qb.setTables("aliases");
                qb.setProjectionMap(aliasesProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "username ASC";
                break;
                   
            case 12: // usergroups
                qb.setTables("usergroups");
                qb.setProjectionMap(userGroupsProjectionMap);
                orderBy = "memberid ASC";
                break;     
                
            case 13: // usergroups/#
                qb.setTables("usergroups");
                qb.setProjectionMap(userGroupsProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "memberid ASC";
                break;
                
            // Any URI not matched above, including a live-folder path for aliases or usergroups,
            // is rejected before the database is opened.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A non-empty caller sort order replaces the table default entirely; null or "" keeps it,
        // so a users query with sortOrder null is ordered by username ASC.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // groupBy and having are always null, so the provider never aggregates rows.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the cursor on the request URI and its descendants, so an insert that notifies
        // "users/5" also reaches a cursor opened on "users".
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }
    

	/**
	 * Table and live-folder URIs share the dir type and item URIs get the item type. Code 3
	 * returns "vnd.android.cursor.dir/vnd.google.appsuser" and code 2 returns
	 * "vnd.android.cursor.item/vnd.google.appsuser".
	 */
	@Override
	public String getType(Uri uri) {
        // Directory cases append a suffix to this prefix, while item cases overwrite the whole
        // string.
        String type = "vnd.android.cursor.dir/" + "vnd.google.";
        switch (URI_MATCHER.match(uri)) {
        
            case 1:
            case 3:
                type += "appsuser";
                break;
                
            case 2:
                type = "vnd.android.cursor.item/" + "vnd.google.appsuser";
                break;

            case 4:
            case 6:
                type += "appslog";
                break;                
                
            case 5:
                type = "vnd.android.cursor.item/" + "vnd.google.appslog";
                break;
                
            case 7:
            case 9:
                type += "appsgroup";
                break;                
                
            case 8:
                type = "vnd.android.cursor.item/" + "vnd.google.appsgroup";
                break;

            case 10:
                type += "appsuseralias";
                break;                
                
            case 11:
                type = "vnd.android.cursor.item/" + "vnd.google.appsuseralias";
                break;
                  
            case 12:
                type += "appsusergroup";
                break;                
                
            case 13:
                type = "vnd.android.cursor.item/" + "vnd.google.appsusergroup";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Only the five table URIs are accepted; item and live-folder URIs fall to the default branch
     * and throw IllegalArgumentException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        if (initialValues != null) {
            // The copy leaves the caller's object unchanged and a null argument becomes an empty
            // set. The second argument of db.insert names the column SQLite sets to NULL so that
            // an empty set can still produce a row.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        Uri resultUri = null;
        switch (URI_MATCHER.match(uri)) {
            // db and rowId declared in this case are in scope for the whole switch block but are
            // not initialised there, so each later case assigns them before use.
            case 1:
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                // Insert into database!
                long rowId = db.insert("users", "username", values);
                // SQLiteDatabase.insert returns -1 on failure, for example a second row with an
                // existing username rejected by the unique index. Any value that is not positive
                // ends in SQLException, and break runs only on success.
                if ( rowId > 0) {
                	// The result is the contract URI with the new id appended, so row 12 gives
                	// "users/12", and the change notification goes to that item URI.
                	resultUri = ContentUris.withAppendedId(UsersContract.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    break;
                } 

                // The message names the request URI so a failed insert can be traced to its table.
                throw new SQLException("Failed to insert row into " + uri);
       
            case 4:
                 db = dbHelper.getWritableDatabase();

                // Insert into database!
                 rowId = db.insert("adminlog", 
                		 "adminemail", values);
                if ( rowId > 0) {
                    // Log-event rows are inserted into adminlog but their returned URI is built
                    // from ActivitiesContract.CONTENT_URI.
                    resultUri = ContentUris.withAppendedId(ActivitiesContract.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    break;
                } 

                throw new SQLException("Failed to insert row into " + uri);
                
            case 7:
                db = dbHelper.getWritableDatabase();

               // Insert into database!
                rowId = db.insert("groups", 
                		"groupEmail", values);
               if ( rowId > 0) {
                   resultUri = ContentUris.withAppendedId(GroupsContract.CONTENT_URI, rowId);
                   getContext().getContentResolver().notifyChange(resultUri, null);
                   break;
               } 
   
               throw new SQLException("Failed to insert row into " + uri);                
                
            case 10:
                db = dbHelper.getWritableDatabase();

                // Insert into database!
                rowId = db.insert("aliases", 
                		"username", values);
                if ( rowId > 0) {
                	resultUri = ContentUris.withAppendedId(AliasesContract.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    break;
                } 

                throw new SQLException("Failed to insert row into " + uri);
                
            case 12:
                db = dbHelper.getWritableDatabase();

                // Insert into database!
                rowId = db.insert("usergroups", 
                		"groupEmail", values);
                if ( rowId > 0) {
                    // Usergroups rows get their returned URI from MembersContract.CONTENT_URI.
                    resultUri = ContentUris.withAppendedId(MembersContract.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(resultUri, null);
                    break;
                } 

                throw new SQLException("Failed to insert row into " + uri);
           
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
                
        }

        // Every case that reaches here has set resultUri, because each failure throws, so the
        // result is never null.
        return (resultUri);
    }

    /**
     * Table URIs pass the caller's where clause straight through, so a null where removes every
     * row in that table. Item URIs add an id test, and live-folder URIs throw.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count;
        String rowId;
        switch (URI_MATCHER.match(uri)) {
        
        
            case 1:
                count = db.delete("users", where, whereArgs);
                break;
            case 2:
                // The id is combined with the caller's clause. "users/3" with where "isDeleted=1"
                // becomes "_id=3 AND (isDeleted=1)". The parentheses keep an OR in the caller's
                // clause from escaping the id test, and whereArgs bind only placeholders in the
                // caller's part.
                rowId = uri.getPathSegments().get(1);
                count = db.delete("users",
                        "_id=" + rowId + (!TextUtils.isEmpty(where) 
                        		? " AND (" + where + ')' : ""), whereArgs);
                break;

                
            case 4:
                count = db.delete("adminlog", where, whereArgs);
                break;
            case 5:
                rowId = uri.getPathSegments().get(1);
                count = db.delete("adminlog",
                        "_id=" + rowId + (!TextUtils.isEmpty(where) 
                        		? " AND (" + where + ')' : ""), whereArgs);
                break;
                
                
            case 7:
                count = db.delete("groups", where, whereArgs);
                break;
            case 8:
                rowId = uri.getPathSegments().get(1);
                count = db.delete("groups",
                        "_id=" + rowId + (!TextUtils.isEmpty(where) 
                        		? " AND (" + where + ')' : ""), whereArgs);
                break;
                
                
            case 10:
                count = db.delete("aliases", where, whereArgs);
                break;
            case 11:
                rowId = uri.getPathSegments().get(1);
                count = db.delete("aliases",
                        "_id=" + rowId + (!TextUtils.isEmpty(where) 
                        		? " AND (" + where + ')' : ""), whereArgs);
                break;
                
            case 12:
                count = db.delete("usergroups", where, whereArgs);
                break;
            // Same id-prefixed clause as the other item cases, applied to usergroups.
            case 13:
                rowId = uri.getPathSegments().get(1);
                count = db.delete("usergroups",
                        "_id=" + rowId + (!TextUtils.isEmpty(where) 
                        		? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The request URI is notified after every matched delete, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Uses the same codes and the same id-prefixed where clause as delete, and returns the number
     * of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        String rowId;
        switch (URI_MATCHER.match(uri)) {
        
        
            case 1:
                count = db.update("users", values, where, whereArgs);
                break;
            case 2:
            	// Segment 1 is always numeric here because only the "#" pattern maps to this code.
            	rowId = uri.getPathSegments().get(1);
                count = db.update("users", values,
                		"_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("
                        + where + ')' : ""), whereArgs);
                break;
                
                
                
        	case 4:
        		count = db.update("adminlog", values, where, whereArgs);
        		break;
        	case 5:
        		rowId = uri.getPathSegments().get(1);
        		count = db.update("adminlog", values,
        				"_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("
        						+ where + ')' : ""), whereArgs);
        		break;
        		
        		
        	case 7:
        		count = db.update("groups", values, where, whereArgs);
        		break;
        	case 8:
        		rowId = uri.getPathSegments().get(1);
        		count = db.update("groups", values,
        				"_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("
        						+ where + ')' : ""), whereArgs);
        		break;	
        		
        		
        	case 10:
        		count = db.update("aliases", values, where, whereArgs);
        		break;
        	case 11:
        		rowId = uri.getPathSegments().get(1);
        		count = db.update("aliases", values,
        				"_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("
        						+ where + ')' : ""), whereArgs);
        		break;		
        		
        		
        	case 12:
        		count = db.update("usergroups", values, where, whereArgs);
        		break;
        	case 13:
        		rowId = uri.getPathSegments().get(1);
        		count = db.update("usergroups", values,
        				"_id=" + rowId + (!TextUtils.isEmpty(where) ? " AND ("
        						+ where + ')' : ""), whereArgs);
        		break;        		
                 	
        		
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies the request URI after every matched update, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
    
    /**
     * The base implementation runs each operation in list order through this provider's insert,
     * update or delete and returns one result per operation. No transaction is opened here, so an
     * exception partway leaves the earlier operations applied.
     */
    @Override
    public  ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        	return super.applyBatch(operations);
    }
    
    
}
