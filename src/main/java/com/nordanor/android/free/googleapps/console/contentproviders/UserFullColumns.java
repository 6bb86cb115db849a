/*
 * Projection of every stored user column: identity and login times, the state columns, account
 * flags, etag and user_photo.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface UserFullColumns {

	public static final String PROJECTION[] = {"_id", "domain", "username", "firstname", "lastname", "created", "lastlogin", "_currentstate", "_responsecode",
    										"isAdmin", "isSuspended", "isChangePwdNextLogin", "isAgreedToTerms", "ipWhitelisted", "etag", "user_photo"} ;
}
