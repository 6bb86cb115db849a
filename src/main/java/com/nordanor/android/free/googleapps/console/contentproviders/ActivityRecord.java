/*
 * Holds one admin log entry as public fields and converts its event parameters between a list and
 * the flat params string. encodeParams fills params from a list, and the static decodeParams turns
 * such a string back into a list, so both must agree on the ':' and '=' layout.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

import com.nordanor.android.free.googleapps.console.datafeed.AdminLogList.EventParameter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Admin log entry record. The event parameters are flattened into a single string of
 * name=value pairs separated by ':', where each value is URL encoded.
 */
public class ActivityRecord {

	/**
	 * A null or empty list leaves params as an empty string. For example, names a and b with
	 * values "x y" and "1" give "a=x+y:b=1", since URLEncoder turns spaces into '+'. Names go in
	 * unencoded, so they must not hold ':' or '='.
	 */
	public void encodeParams (List<EventParameter> alist) {

        StringBuffer buf = new StringBuffer () ;

        if (alist != null) {

            for (EventParameter alogParam : alist) {
                
                // Puts ':' before every entry but the first, so there is no trailing separator.
                if (buf.length () > 0)
                    buf.append (':') ;
                
                buf.append (alogParam.name).append ('=').append (URLEncoder.encode (alogParam.value)) ;
            }
        }
        
        params = buf.toString () ;
    }
    
    /**
     * StringTokenizer skips empty tokens, so an empty string yields an empty list; each token is
     * cut at its first '='.
     */
    public static final List<EventParameter> decodeParams (String paramStr) {
        ArrayList<EventParameter> params = new ArrayList<EventParameter> () ;

        StringTokenizer tok = new StringTokenizer (paramStr, ":") ;
        String token ;
        
        while (tok.hasMoreTokens ()) {
            
            token = tok.nextToken () ;
            
            int ind = token.indexOf ('=') ;
            
            EventParameter alogParam = new EventParameter () ;
            alogParam.name = token.substring (0, ind) ;
            // Decoding turns '+' back into a space, and a ':' inside a value survives the split
            // because encoding wrote it as %3A.
            alogParam.value = URLDecoder.decode (token.substring (ind + 1)) ;
            params.add (alogParam) ;
        }
        return params ;
    }
    
    @Override
	public String toString() {
		return "GoogleAppsAdminLog [_id=" + id
				+ ", entryId=" + entryId
				+ ", domain=" + domain
				+ ", actionDate=" + actionDate
				+ ", adminUsername=" + adminUsername
				+ ", ipAddress=" + ipAddress
				+ ", eventType=" + eventType
                + ", eventName=" + eventName
				+ ", params=" + params 
                + ", deleted=" + deleted
				+ ", responseCode=" + responseCode 
				+ ", state=" + state
				+ "]";
	}

    public long id ;
    public long entryId ;
    public String domain ;
    public long actionDate ;
    public String adminUsername ;
    public String ipAddress ;
    public String eventType ;
    public String eventName ;
    public String params ;
    
    boolean deleted = false ;
    
    public int state ;
    int responseCode ;

}
