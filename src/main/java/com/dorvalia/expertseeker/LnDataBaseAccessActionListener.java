/*
 * Callback contract through which the database access layer reports status events, each with an
 * optional payload object.
 */
package com.dorvalia.expertseeker;

public interface LnDataBaseAccessActionListener {
	// define all data base response events
	public enum LnDBResponseEvent
	{
		LN_DB_OK, 
		LN_DB_UPDATE_REQ,
		LN_DB_CONNECTION_ERROR,
		LN_DB_USER_DISCONNECTED,
		LN_DB_SEARCHING_USERS,
		LN_DB_USER_LOADED,
		LN_DB_FRIEND_LOADED,
	};
	
	public void onDBStatusChanged(LnDBResponseEvent eventId, Object obj);
}
