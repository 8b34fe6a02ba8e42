/*
 * Shows the settings from R.xml.preference and keeps the "serversynctime" entry's title showing
 * the sync interval in seconds. The title is set in onCreate from the stored value. It is
 * refreshed when that key changes, but only between onResume and onPause, where the listener is
 * registered and removed.
 */
package com.dorvalia.expertseeker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

@SuppressWarnings("deprecation")
public class LnPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private Preference customPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
		
		customPref = findPreference("serversynctime");
		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(this);
		int value = preference.getInt("serversynctime", 0);
		// Maps the stored 0–100 linearly to 1–5 seconds, e.g. 50 gives 0.5*4+1 = 3.0; a missing
		// key reads as 0, giving 1.0. The float cast keeps 50/100 from truncating to 0.
		float time = ((float) value / 100) * 4 + 1;
		String stime = String.format("%.1f", time);
		if (null != customPref) {
			customPref.setTitle("Server Sync Time " + stime + "s");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changes to any other key leave the title alone.
		if (key.equals("serversynctime")) {
			int value = sharedPreferences.getInt(key, 0);
			Log.d("expert", "key = " + key + "val =" + value);
			float time = ((float) value / 100) * 4 + 1;
			String stime = String.format("%.1f", time);
			if (null != customPref) {
				customPref.setTitle("Server Sync Time " + stime + "s");
			}
		}
	}

}
