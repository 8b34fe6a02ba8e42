/*
 * Runs on the handler's thread and reacts to status codes carried in each message's arg1.
 * Depending on the code, it refreshes map markers, throttles server sync requests, passes login
 * data to the database access, or shows or hides a status banner. The sync throttle keeps a single
 * timestamp across calls.
 */
package com.dorvalia.expertseeker;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

public class HomeActivityEventHandler extends Handler {
	
	private Date mTransStartTime;
	private HomeActivity mActivity;


	public HomeActivityEventHandler(HomeActivity activity)
	{
		super();
		mActivity = activity;
		// Starting the clock at construction means the first sync request waits one full interval.
		mTransStartTime = new Date();
	}
	@Override
    public void handleMessage(Message msg) 
    {
		TextView statusView = (TextView)mActivity.findViewById(R.id.err_msg_alert);
		boolean bLocationDevice = mActivity.getLocationDeviceEn();
		switch(msg.arg1)
		{
		case HomeActivity.LN_UPDATE_SERVER_LOCATION:
			{
				// update marker position
				LnDataBaseAccess dbAccess = mActivity.getDataBaseAccess();
				LnGMap gmap = mActivity.getLnGmap();	
				if (dbAccess != null)
				{
					Date transCurrentTime = new Date();
					long diffMs = transCurrentTime.getTime() - mTransStartTime.getTime();
					// With a sync time of 5000 ms, a message 3000 ms after the last reset sends
					// nothing, while one after 6000 ms resets the clock. It then sends only if
					// location is enabled, so the interval restarts either way.
					if (diffMs > mActivity.getPreferenceSetting().getServerSyncTime())
					{
						mTransStartTime = transCurrentTime;
					    if (bLocationDevice)
						{
					    	// 0 is the value that LnDataBaseAccessAsynTask treats as a marker,
					    	// route and meet-up refresh.
					    	dbAccess.SendDBMessage(0, 0, null);
						}
					}
				}				
 				if (gmap != null)
				{
					// update marker position for google map
					gmap.updateMarkersPosition();
					gmap.updateDestMarkerPosition();
					gmap.updateCameraView();
				}	
				// update Ui accordingly
				mActivity.updateUIState(HomeActivity.LN_UISTATE.LN_LOCATON_UPDATED, null);					
			}
			break;
		case HomeActivity.LN_UPDATE_USER_LOGIN:
		{
			LnDataBaseAccess dbAccess = mActivity.getDataBaseAccess();
			if (dbAccess != null) 
			{
				// arg2 and obj are passed on unchanged; obj must be a String if it is to reach
				// Login in LnDataBaseAccessAsynTask, which casts it.
				dbAccess.SendDBMessage(2, msg.arg2, msg.obj);
			}
		}	
			// falls through to hide the status view
		case HomeActivity.LN_UPDATE_CONNECTION_OK:
			if (statusView != null)
			{
				statusView.setVisibility(View.GONE);
			}
			break;
		case HomeActivity.LN_UPDATE_CONNECTION_ERROR_MESSAGE:
			if (statusView != null)
			{
				statusView.setVisibility(View.VISIBLE);
				statusView.setText ("Error: Can't access network connection");
			}
			break;
		case HomeActivity.LN_UPDATE_USER_NOT_LOGIN:
			if (statusView != null)
			{
				statusView.setVisibility(View.VISIBLE);
				statusView.setText ("Please Login as Facebook User");
			}
			break;
		case HomeActivity.LN_UPDATE_APP_REQ:
			mActivity.createGooglePlayRedirectDialog();
			break;
		case HomeActivity.LN_UPDATE_GPS_DISCONNECTED_REQ:
			if (statusView != null)
			{
				statusView.setVisibility(View.VISIBLE);
				statusView.setText ("Error: GPS is off or no permission");
			}
			break;
        default:
 				
 				break;
		}
	}

}
