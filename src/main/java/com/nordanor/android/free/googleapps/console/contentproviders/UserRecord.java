package com.nordanor.android.free.googleapps.console.contentproviders;

/**
 * A user of the domain as stored in the users table. recordType holds the row's _currentstate
 * (1 a user from the server, 2 a next-page marker or a placeholder) and state its _responsecode.
 */
public class UserRecord {

	public long id ;
	public String domain ;
	public String userName ;
	public String firstName ;
	public String lastName ;
	public boolean isAdmin ;
	public boolean isSuspended ;
	public boolean changePasswordAtNextLogin ;
	public boolean agreedToTerms ;
	public boolean ipWhitelisted ;
	public String etag ;
	public byte[] photo ;
	public int recordType ;
	public int state ;
	public String localId ;

	boolean deleted = false ;

	public boolean isDeleted() {
		return this.deleted;
	}

	@Override
	public String toString() {
		return "GoogleAppsUser [id=" + id + ", domain=" + domain
				+ ", userName=" + userName + ", firstName=" + firstName
				+ ", lastName=" + lastName + ", isAdmin=" + isAdmin
				+ ", isSuspended=" + isSuspended
				+ ", changePasswordAtNextLogin=" + changePasswordAtNextLogin
				+ ", agreedToTerms=" + agreedToTerms + ", ipWhitelisted=" + ipWhitelisted
				+ ", etag=" + etag + ", photo=" + (photo == null ? null : photo.length + " bytes")
				+ ", recordType=" + recordType + ", state=" + state
				+ ", localId=" + localId + ", deleted=" + deleted + "]";
	}
}
