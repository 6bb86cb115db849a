/*
 * Projection of every stored group column: the basic fields and settings plus the _currentstate
 * and _responsecode state columns. Cursors built from it return columns in this array order, so
 * reading by index ties to it.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface GroupFullColumns {

	public static final String PROJECTION[] = {"_id", "domain", "email", "name", "mailpermission", "preset", "description", "_currentstate", "_responsecode",
            "whocanjoin", "whocanviewmembers", "whocanviewgroup", "whocaninvite", "allowexternal", "whocanpost", "allowwebpost", "lang", "msgsize",
            "isarchived", "archiveonly", "moderation", "replyto", "customreplyto",
            "denynotify", "defaultnotify", "showindirectory", "allowgooglecommnucation", "memberscanpost", "font"} ;
}
