/*
 * Holds one content-provider query together with the domain read from a detail URI.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.net.Uri;

public class QueryParams 
  {
    Uri         uri;
    String[]    projection;
    String      selection;
    String[]    selectionArgs;
    String      sortOrder;
    String      domain;
  }
