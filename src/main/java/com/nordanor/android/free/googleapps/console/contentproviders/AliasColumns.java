/*
 * Column projection of _id, username and useralias for alias queries.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public interface AliasColumns {

    public static final String PROJECTION[] = {"_id", "username", "useralias"} ;
}
