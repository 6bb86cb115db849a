/*
 * Maps detail URIs both to the fragment that shows them and to the content-provider query that
 * fills that fragment, using a single UriMatcher for both. The authority names the kind of record.
 * The first path segment holds the domain and the second holds either a numeric _id or a name.
 * Helpers fill TextViews with substituted or decoded event text. Another helper shows the prompt
 * that appears when the user picks an action only the paid version offers.
 */
package com.nordanor.android.free.googleapps.console.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import com.nordanor.android.free.googleapps.console.R;
import com.nordanor.android.free.googleapps.console.util.Utils;
import com.nordanor.android.free.googleapps.console.contentproviders.ActivitiesContract;
import com.nordanor.android.free.googleapps.console.contentproviders.ActivityRecord;
import com.nordanor.android.free.googleapps.console.contentproviders.GroupsContract;
import com.nordanor.android.free.googleapps.console.contentproviders.UsersContract;
import com.nordanor.android.free.googleapps.console.datafeed.AdminLogList.EventParameter;

import java.util.List;

public class DetailInfoManager 
  {
    /**
     * Returns null for a URI the matcher does not know, and also when instantiation fails; each
     * class needs a public no-argument constructor for newInstance to work.
     */
    public static Fragment createFragment(Uri uri)
      {
        Fragment result = null;
        // UriMatcher.NO_MATCH (-1) has no entry in the SparseArray, so get returns null for
        // unknown URIs.
        Class<?> fragmentClass = fragmentClasses.get(uriMatcher.match(uri));
        if(fragmentClass != null)
          try 
            {
              result = (Fragment) fragmentClass.newInstance();
            } 
          catch(Exception exception) 
            {
                Log.wtf("com.example.DetailInfoManager", exception.getMessage(), exception);
            }
        return result;
      }
    
    public static QueryParams buildQueryParams(Uri uri)
      {
        QueryParams queryParams = new QueryParams();
        List<String> paths = uri.getPathSegments();
        String id = paths.get(1);
        // Segment 0 is the domain, which DetailInfoFragment keeps.
        queryParams.domain = paths.get(0);
        queryParams.selectionArgs = new String[] {id};
        // Default filter is the row id; the two name-based cases below replace it.
        queryParams.selection = "_id=? ";
        switch (uriMatcher.match(uri))
          {
            case LOG_INFO :
              queryParams.uri  = ActivitiesContract.CONTENT_URI;
              queryParams.projection = logColumns;
              break;
    
            case USER_INFO :
              queryParams.uri  = UsersContract.CONTENT_URI;
              queryParams.projection = userColumns;
              break;

            case GROUP_INFO :
              queryParams.uri  = GroupsContract.CONTENT_URI;
              queryParams.projection = groupColumns;
              break;
              
            case USERNAME_INFO :
              queryParams.uri  = UsersContract.CONTENT_URI;
              queryParams.projection = userColumns;
              queryParams.selectionArgs = new String[] {id};
              queryParams.selection = "username=? ";
              break;
    
            case GROUPNAME_INFO :
              queryParams.uri  = GroupsContract.CONTENT_URI;
              queryParams.projection = groupColumns;
              queryParams.selectionArgs = new String[] {id};
              queryParams.selection = "email=? ";
              break;
              
            default:
              // Reached for unmatched URIs, after the domain and id have already been read.
              throw new IllegalArgumentException("Unknown URI " + uri);
          }
        return queryParams;
      }
    
    /**
     * Substitution is done by Utils.replaceValue, which receives the parallel name and value
     * arrays.
     */
    public static void setFormattedText(TextView field, String text, String[] replacementNames, String[] replacementValues)
      {
        field.setText(Utils.replaceValue(text, replacementNames, replacementValues));
      }
    
    /**
     * Looks up text in replacementNames. On a hit, the value at the same index is a template, and
     * each #name# in it is replaced with the decoded event parameter of that name. Example:
     * template "Added to #NAME#" with parameter NAME=sales gives "Added to sales". With no hit and
     * non-null eventParams, a raw parameter listing is shown; with neither, the field is left
     * untouched. In both shown cases, fallbackText goes on a new line after a space.
     */
    public static void setEventText(TextView field, String text, String eventParams, String fallbackText, String[] replacementNames, String[] replacementValues)
      {
        boolean textSet = false;
        // Bounded by the shorter of the two arrays, so arrays of different lengths never index
        // past either one.
        for(int k = 0; k < replacementNames.length && k < replacementValues.length; k ++)
          {
            String name = replacementNames[k];
            if(name.equals(text))
              {
                List<EventParameter> parameters = ActivityRecord.decodeParams(eventParams);
                String value = replacementValues[k];
                String resultText = value;
                for (EventParameter param : parameters)
                  {
                    resultText = resultText.replace("#" + param.name +"#", param.value);
                  }
                if (fallbackText != null)
                  {
                    field.setText (resultText + " \n" + fallbackText);
                  }
                else
                  {
                    field.setText (resultText);
                  }
                textSet = true;
                // The first matching name wins.
                break;
              }
          }
        // With no template match, fall back to listing the parameters as they are.
        if(eventParams != null && !textSet)
          {
            String text2 = formatEventParams(eventParams);
            if (fallbackText != null)
              {
                field.setText (text2 + " \n" + fallbackText);
              }
            else
              {
                field.setText (text2);
              }
          }
      }
    
    /**
     * Writes one name=value line per decoded parameter, each ending in a newline; for example, a=1
     * and b=2 give "a=1\nb=2\n", and an empty list gives "".
     */
    private static String formatEventParams(String data)
      {
        StringBuffer text = new StringBuffer();
        List<EventParameter> parameters = ActivityRecord.decodeParams(data);
        for (EventParameter param : parameters)
          {
            text.append(param.name).append("=").append(param.value).append("\n");
          }
        return text.toString();
      }
    
    public static void setByFromText(TextView field, String byValue, String fromValue)
      {
        field.setText("By " + (byValue == null ? "" : byValue) +
                      " from " + (fromValue == null ? "" : fromValue));
      }
    
    /**
     * Shows a cancelable yes/no dialog offering the paid version; "yes" goes to
     * BuyPaidClickListener, and "no" just cancels the dialog.
     */
    public static void showPaidFeatureDialog(Context context, String feature)
      {
        com.google.a.a.a.p.b().a ("ui_action", 
                 "paid_function_selected", 
                 feature, 
                 1L);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert_dialog_buy_paid_version_title);
        builder.setMessage(R.string.alert_dialog_buy_paid_version_message);
        builder.setPositiveButton(R.string.yes, new BuyPaidClickListener(context))
               .setNegativeButton(R.string.no, new CancelClickListener());
        builder.setCancelable(true);
        AlertDialog dialog = builder.create(); 
        dialog.show();
      }
    
    private static final    String[]    logColumns      = { "_id", 
                                                          "actiondate", 
                                                          "adminemail", 
                                                          "ip", 
                                                          "type", 
                                                          "eventparams", 
                                                          "entryid", 
                                                          "name" };
    
    private static final    String[]    userColumns     = { "_id", 
                                                          "username", 
                                                          "firstname",
                                                          "lastname" };
    
    private static final    String[]    groupColumns    = { "_id", 
                                                          "email", 
                                                          "name",
                                                          "description" };

    private static final int    LOG_INFO        = 1;  
    private static final int    USER_INFO       = 2;
    private static final int    GROUP_INFO      = 3;
    private static final int    USERNAME_INFO   = 4;
    private static final int    GROUPNAME_INFO  = 5;
    
    /**
     * The scheme is not matched, only the authority and path. '#' accepts only a numeric segment,
     * so id URIs need a numeric second segment, while the name URIs accept any text there.
     */
    private static final UriMatcher uriMatcher;
    static
      {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("logInfo",        "*/#", LOG_INFO);
        uriMatcher.addURI("userInfo",       "*/#", USER_INFO);
        uriMatcher.addURI("groupInfo",      "*/#", GROUP_INFO);

        uriMatcher.addURI("usernameInfo",   "*/*", USERNAME_INFO);
        uriMatcher.addURI("groupnameInfo",  "*/*", GROUPNAME_INFO);
      }
    
    /**
     * Keyed by the match codes above; the id and name URIs for the same kind of record share a
     * fragment class. SparseArray grows past its initial capacity of 4 to hold all five entries.
     */
    private static final SparseArray <Class<?>> fragmentClasses;
    static
      {
        fragmentClasses = new SparseArray <Class<?>> (4);
        fragmentClasses.put(LOG_INFO,       LogDetailFragment.class);
        fragmentClasses.put(USER_INFO,      DetailInfoFragment.class);
        fragmentClasses.put(GROUP_INFO,     GroupDetailFragment.class);
        fragmentClasses.put(USERNAME_INFO,  DetailInfoFragment.class);
        fragmentClasses.put(GROUPNAME_INFO, GroupDetailFragment.class);
      }
  }
