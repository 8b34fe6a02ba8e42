/*
 * Runs one database request off the UI thread, chosen by arg1 of the first message passed to
 * execute; any further messages are ignored, and no result is returned.
 */
package com.dorvalia.expertseeker;

import android.os.AsyncTask;
import android.os.Message;

public class LnDataBaseAccessAsynTask extends AsyncTask<Message, Void, Void>
{		
	
	private LnDataBaseAccess mDBAccess;
	
	
	public LnDataBaseAccessAsynTask(LnDataBaseAccess pDBAccess)
	{
		mDBAccess = pDBAccess;
	}
	@Override
	protected Void doInBackground(Message... msg) 
	{
		// run the database request carried in the message
		switch(msg[0].arg1)
		{
			case 0: // update markers
				mDBAccess.UpdateUserLocationFromRemoteServer();
				mDBAccess.UpdateRouteMap();
				mDBAccess.UpdateMeetupMarker();
			break;
			case 1: // version check
				mDBAccess.CheckAppVersion();
			break;
			case 2: // login
				// obj must be a String, or the cast throws.
				mDBAccess.Login((String)msg[0].obj, msg[0].arg2);
			break;
				
			default:					  			 
			break;
				
		}		 					
		
		return null;
	}
	
	

}
