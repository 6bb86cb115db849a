/*
 * Holds one alias row in memory and orders aliases by their alias text.
 */
package com.nordanor.android.free.googleapps.console.contentproviders;

public class GoogleAppsUserAlias implements Comparable {

	public long id;
	public String domain;
	public String username;
	public String alias;
	int responseCode;
	public int currentState;
	boolean deleted = false;
	
	@Override
	public int compareTo(Object other) {
		GoogleAppsUserAlias otherAlias = (GoogleAppsUserAlias) other;
		return this.compareAlias (otherAlias);
	}
	
	@Override
	public String toString() {
		return "GoogleAppsUserAlias [id=" + id + ", domain=" + domain
				+ ", username=" + username + ", alias=" + alias + ", deleted="
				+ deleted + ", responseCode=" + responseCode + ", currentState="
				+ currentState + "]";
	}
	
	public int compareAlias (GoogleAppsUserAlias otherAlias)
	{
		// Uses case-sensitive String order, so "Bob" sorts before "alice", and a null alias on
		// either side throws NullPointerException.
		return this.alias.compareTo(otherAlias.alias);
	}
	
	

}
