/*
 * Creates and maintains the SQLite file behind AppDataProvider: five tables whose column names
 * match the provider's projection maps, plus indexes on columns the provider sorts or looks up by.
 * SQLiteOpenHelper calls onCreate when the file does not exist, and calls onUpgrade or onDowngrade
 * when the stored version differs from the one passed to the constructor. Both version paths drop
 * every table and rebuild the schema, so any version change discards all stored rows.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens, creates and upgrades the Google Apps console database.
 *
 */
class DatabaseHelper extends SQLiteOpenHelper {

	// The database version number must be incremented each time a change is made to the schema
    DatabaseHelper(Context context) {
        // The file name and schema version 2 are passed with a null cursor factory, so default
        // cursors are used. Opening a file stored under any other version runs the destructive
        // rebuild below.
        super(context, "googleapps.db", null, 
        		2);

    }

    /**
     * Creates all tables and indexes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table starts with _id INTEGER PRIMARY KEY AUTOINCREMENT, which the provider relies
        // on for item URIs and for the positive row id that insert returns. AUTOINCREMENT also
        // keeps the ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE users ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_currentstate INTEGER,"
                + "_responsecode INTEGER,"
                + "domain TEXT,"
                + "username TEXT ,"
                + "lastname TEXT,"
                + "firstname TEXT,"
                + "created INTEGER,"
                + "lastlogin INTEGER,"
                + "isAdmin INTEGER,"
                + "isSuspended INTEGER,"
                + "isChangePwdNextLogin INTEGER,"
                + "isAgreedToTerms INTEGER,"
                + "ipWhitelisted INTEGER,"
                + "isDeleted INTEGER,"
                + "etag TEXT,"
                + "user_photo BLOB);");
        
      // create unique index on user names
        db.execSQL("CREATE UNIQUE INDEX email_addr_index ON " +
        		"users" +
                "(" + "username" + ")");        

        // Create the events table
        db.execSQL("CREATE TABLE adminlog ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_currentstate INTEGER,"
                + "_responsecode INTEGER,"
                + "domain TEXT,"
                + "entryid INTEGER,"
                + "actiondate INTEGER,"
                + "adminemail TEXT,"
                + "ip TEXT,"
                + "type TEXT,"
                + "name TEXT,"
                + "eventparams TEXT,"
                + "isDeleted INTEGER);");
        
        
        // Create the groups table and indexes
        db.execSQL("CREATE TABLE groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_currentstate INTEGER,"
                + "_responsecode INTEGER,"
                + "domain TEXT,"
                + "email TEXT,"
                + "name TEXT,"
                + "mailpermission TEXT,"
                + "preset TEXT,"
                + "description TEXT,"               
                + "whocanjoin TEXT,"
                + "whocanviewmembers TEXT,"
                + "whocanviewgroup TEXT,"
                + "whocaninvite TEXT,"
                + "allowexternal INTEGER,"
                + "whocanpost TEXT,"
                + "allowwebpost INTEGER,"                           
                + "lang TEXT,"
                + "msgsize INTEGER,"
                + "isarchived INTEGER,"
                + "archiveonly INTEGER,"
                + "moderation TEXT,"
                + "replyto TEXT,"
                + "customreplyto TEXT,"
                + "denynotify INTEGER,"
                + "defaultnotify TEXT,"
                + "showindirectory INTEGER,"
                + "allowgooglecommnucation INTEGER,"
                + "memberscanpost INTEGER,"
                + "font TEXT,"                           
                + "isDeleted INTEGER);");
        
        
      // create index on group emails
        db.execSQL("CREATE INDEX group_email_index ON " +
        		"groups" +
                "(" + "email" + ")");    
        
        
        // Create the aliases table and indexes
        db.execSQL("CREATE TABLE aliases ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_currentstate INTEGER,"
                + "_responsecode INTEGER,"
                + "domain TEXT,"
                + "username TEXT,"
                + "useralias TEXT,"
                + "isDeleted INTEGER);");
        
               
        
      // create index on user email aliases
      
      db.execSQL("CREATE INDEX user_alias_index ON " +
    		  "aliases" +
                    "(" + "useralias" + ")");
      
      // A plain, non-unique index on username allows many aliases per user and serves the aliases
      // default sort and lookups of every alias for one user.
      db.execSQL("CREATE INDEX user_alias_username_index ON " +
    		  "aliases" +
                    "(" + "username" + ")");     
      
      
      // Create the user groups table and indexes
        db.execSQL("CREATE TABLE usergroups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_currentstate INTEGER,"
                + "_responsecode INTEGER,"
                + "domain TEXT,"
                + "email TEXT,"
                + "name TEXT,"
                + "memberid TEXT,"
                + "description TEXT,"
                + "groupmembertype INTEGER,"
                + "owner INTEGER,"
                + "directmemeber INTEGER,"
                + "isDeleted INTEGER);");
        
      // create index on user group members 
        db.execSQL("CREATE INDEX usergroup_email_index ON " +
        		"usergroups" +
                "(" + "memberid" + ")");
        
        
    }

    /**
     * DROP TABLE also drops each table's indexes, so onCreate can recreate the same index names
     * without a clash. IF EXISTS keeps the drop from failing when a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(AppDataProvider.TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS adminlog");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS aliases");      
        db.execSQL("DROP TABLE IF EXISTS usergroups");    
        // Rebuilds the full current schema on the now-empty database.
        onCreate(db);
    }
    
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reusing the destructive upgrade path replaces SQLiteOpenHelper's default downgrade
        // behaviour, which throws an exception.
        onUpgrade(db, oldVersion, newVersion);
    }
 
}
