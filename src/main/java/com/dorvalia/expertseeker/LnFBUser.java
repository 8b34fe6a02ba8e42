/*
 * Holds one user's profile and live state as parsed from server strings: position, meet-up point,
 * route, login and logout times, idle time, visibility and a 64x64 profile picture. Most setters
 * take text and parse it, and when parsing fails they either fall back to a default or keep the
 * previous value. isConnected works out online status from the idle time and the order of login
 * and logout. A single registered listener is told about picture changes.
 */
package com.dorvalia.expertseeker;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.sql.Timestamp;
import java.util.ArrayList;

public class LnFBUser
{
	/**
	 * Timestamps start at the epoch and points start at (0, 0) until they are set.
	 */
	private LatLng mLatLng = new LatLng(0, 0);
	private Timestamp mLoginTime = new Timestamp(0);
	private Timestamp mLogoutTime = new Timestamp(0);
	private Timestamp mDateTime = new Timestamp(0);
	private Timestamp mMeetUpUpdateTime = new Timestamp(0);
	
	private LatLng mMeetUpPoint = new LatLng(0, 0);
	private boolean mHasMeetUpPoint;
	
	private ArrayList<LatLng> mRouteMap;

	private boolean mIsHoldCameraView;
	private boolean mIsConnected = false;
	private boolean mVisible = true;
	/**
	 * -1 marks an unknown idle time, which isConnected treats as offline.
	 */
	private int mIdleTime = -1;
	private double mLongitude;
	private String mFBUserID;
	private String mUserName;
	private double mLatitude;
	private String mDistance;
	private String mDuration;
	private Bitmap mProfilePicture;
	private LnUserProfileChangeListener mListener;

	public void setCameraView(boolean hold)
	{
		mIsHoldCameraView = hold;
	}
	
	public boolean getCameraView()
	{
		return mIsHoldCameraView;
	}
	
	/**
	 * Unlike the other time setters, this one sets the value to null when the string can't be
	 * parsed, instead of keeping the old value.
	 */
	public void setMeetUpUpdateTime(String dateTime)
	{
        try 
        {
            mMeetUpUpdateTime = Timestamp.valueOf(dateTime);
        } 
        catch (Exception e) 
        {              	
        	mMeetUpUpdateTime = null;
        }	
	}
	
	public Timestamp getMeetUpUpdateTime()
	{
		return mMeetUpUpdateTime;
	}
	
	public boolean hasMeetUpPoint()
	{
		return mHasMeetUpPoint;
	}
	
	/**
	 * Each coordinate that fails to parse becomes -1.0, yet the point is still marked as present.
	 */
	public void setMeetUpPoint(String latitude, String longitude)
	{
		double latdbl = -1.0;
		double lngdbl = -1.0;
        
        try 
        {
        	latdbl = Double.parseDouble(latitude);
        } 
        catch (Exception e) 
        {              	
        	latdbl = -1.0;
        }
        
        try 
        {
        	lngdbl = Double.parseDouble(longitude);
        } 
        catch (Exception e) 
        {              	
        	lngdbl = -1.0;
        }
        mHasMeetUpPoint = true;
		mMeetUpPoint = new LatLng(latdbl, lngdbl);
	}
	public void setMeetUpPoint(LatLng point)
	{
		mHasMeetUpPoint = true;
		mMeetUpPoint = point;
	}
	
	/**
	 * Only clears the flag; the stored point remains, but getMeetUpPoint then returns null.
	 */
	public void removeMeetUpPoint()
	{
		mHasMeetUpPoint = false;
	}
	
	public LatLng getMeetUpPoint()
	{
		if (mHasMeetUpPoint)
		{
			return mMeetUpPoint;
		}
		else
		{
			return null;
		}
	}
	
	public void setRouteMap(ArrayList<LatLng> map)
	{
		mRouteMap = map;
	}
	
	public ArrayList<LatLng> getRouteMap()
	{
		return mRouteMap;
	}
	
	public void setDistance(String distance)
	{
		mDistance = distance;
	}
	
	public String getDistance()
	{
		return mDistance;
	}

	public void setDuration(String duration)
	{
		mDuration = duration;
	}
	public String getDuration()
	{
		return mDuration;
	}
	public void setIdleTime(String idleTime)
	{
		// Integer.parseInt throws NumberFormatException on non-numeric text, which leaves the old
		// value in place.
		mIdleTime = Integer.parseInt(idleTime);
	}

	public int getIdleTime()
	{
		return mIdleTime;
	}

	public void addNotify()
	{

	}

	public void removeNotify()
	{

	}

	/**
	 * A null bitmap is ignored and no one is notified. A bitmap of any other size is scaled to
	 * 64x64 without filtering (for example, 128x96 becomes 64x64), and then the listener is told.
	 */
	public void setProfilePicture(Bitmap profilepic) 
	{
		if (profilepic != null) 
		{
			if((profilepic.getHeight() != 64) || (profilepic.getWidth() != 64))
			{
				Bitmap b = Bitmap.createScaledBitmap(profilepic, 64, 64, false);
				if (b!=null)
				{
					profilepic = b;
				}
			}

			mProfilePicture = profilepic;
			if (mListener != null)
			{
				mListener.onProfilePictureChanged(this);
			}
		}
	}
	
	public void registerProfileChangeListener(LnUserProfileChangeListener listener) 
	{
		// Replaces any earlier listener, since only one is held.
		mListener = listener;
	}

	public Bitmap getProfilePicture()
	{
		return mProfilePicture;
	}

	public void setFBUserID(String userID)
	{
		mFBUserID = userID;
	}

	public String getFBUserID()
	{
		return mFBUserID;
	}

	public void setDateTime(String dateTime)
	{

        try 
        {
            // Timestamp.valueOf expects the yyyy-mm-dd hh:mm:ss[.fffffffff] form; if parsing
            // fails, the previous value stays.
            mDateTime = Timestamp.valueOf(dateTime);
        } 
        catch (Exception e) 
        {              	

        }
		
	}

	public Timestamp getDateTime()
	{
		return mDateTime;
	}

	public void setLoginTime(String dateTime)
	{

        try 
        {
            mLoginTime = Timestamp.valueOf(dateTime);
        } 
        catch (Exception e) 
        {              	

        }
	}

	public Timestamp getLoginTime() 
	{
		return mLoginTime;
	}

	public void setLogoutTime(String dateTime)
	{

        try 
        {
            mLogoutTime = Timestamp.valueOf(dateTime);
        } 
        catch (Exception e) 
        {              	

        }
	}

	public Timestamp getLogoutTime() 
	{
		return mLogoutTime;
	}

	public void setUserName(String userName) 
	{
		mUserName = userName;
	}

	public String getUserName() 
	{
		return mUserName;
	}

	/**
	 * Online means an idle time from 0 to 299 and a logout earlier than the login. A login at
	 * 10:00, a logout at 09:00 and an idle time of 120 give true, while an idle time of 300 or a
	 * later logout gives false; the result is also stored in mIsConnected.
	 */
	public boolean isConnected() 
	{
		if((mIdleTime >= 0) && (mIdleTime < 300))
		{
			if ((mLogoutTime.getTime() - mLoginTime.getTime()) < 0)
			{
				mIsConnected = true;
			}
			else
			{			
				mIsConnected = false;
			}
		}
		else
		{
			mIsConnected = false;
		}
		return mIsConnected;
	}

	public double getLatitude() 
	{
		return mLatitude;
	}
	
	/**
	 * Each coordinate that fails to parse becomes -1, and mLatLng is rebuilt from both fields.
	 */
	public void setLatLng(String latitude, String longitude)
	{
        try 
        {
            mLatitude = Double.parseDouble(latitude);
        } 
        catch (Exception e) 
        {              	
            mLatitude = -1;
        }
        
        try 
        {
            mLongitude = Double.parseDouble(longitude);
        } 
        catch (Exception e) 
        {              	
            mLongitude = -1;
        }
        mLatLng = new LatLng(mLatitude, mLongitude);
	}
	
	public LatLng getLatLng() 
	{
		return mLatLng;
	}
	
	public void setVisible(String visible)
	{
        // "0" hides the user and any other integer shows them; non-numeric text throws.
        int value = Integer.parseInt(visible);
        if (value == 0)
        {
        	mVisible = false;
        }
        else
        {
        	mVisible = true;
        }
	}
	
	public boolean getVisible() 
	{
		return mVisible;
	}

	public double getLongitude() 
	{
		return mLongitude;
	}


}
