/*
 * Copies the default shared preferences into fields that HomeActivity can read. The fields keep
 * their initial values until updatePreference is called and change only when it is called again.
 */
package com.dorvalia.expertseeker;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageButton;

public class LnPreferenceSetting {
	private HomeActivity mActivity;
	private ImageButton mPrefBackButton;
	private boolean mSIUnit = true;
	private boolean mHideposition = false;
	private boolean m_bShowMeetupMarker = true;
	/**
	 * Stays 0 until updatePreference runs, then holds milliseconds.
	 */
	private int  m_iServerSyncTime = 0;

	public LnPreferenceSetting(HomeActivity hActivity) {
		mActivity = hActivity;
	}
	
	public boolean getSIUnitEn() {
		return mSIUnit;
	}

	public boolean getHideUserEn() {
		return mHideposition;
	}
	
	public boolean getMeetupMarkerEn() {
		return m_bShowMeetupMarker;
	}
	
	public int getServerSyncTime(){
		return m_iServerSyncTime;
	}

	public void updatePreference() {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity);

		mSIUnit = preference.getBoolean("metric", true);
		// Enable/Disable current location
		mHideposition = preference.getBoolean("hideposition", false);
		// Enable/disable show meetup marker on the map
		m_bShowMeetupMarker = preference.getBoolean("showmeetupmarker", true);
		// Server sync timer (ms)
		m_iServerSyncTime = preference.getInt("serversynctime", 0);
		//0~100 for 1s~5s
		float time = ((float) m_iServerSyncTime / 100)*4+1;
		// Converts seconds to milliseconds, e.g. a stored 25 gives 2.0 s, so 2000 ms; values from
		// 0 to 100 give 1000–5000.
		m_iServerSyncTime = (int) (time*1000);
		Log.d("expert", "m_iServerSyncTime = "+m_iServerSyncTime);
	}
}
