/*
 * Opens the settings screen from the map screen, changes every setting there, and checks that the
 * map screen picks up the new values only when it resumes. The two activities share the default
 * shared preferences.
 */
package com.dorvalia.expertseeker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LnPreferenceActivityTest extends Phone {
	@Test
	public void settingsTakeEffectWhenTheMapScreenResumes() {
		ActivityController<HomeActivity> home = start(true);
		HomeActivity activity = home.get();
		click(activity, R.id.settingButton);
		// The settings button starts LnPreferenceActivity with an intent, which is then built by
		// hand; the map screen is paused as if it had been left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LnPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		home.pause();
		LnPreferenceActivity settings = Robolectric.buildActivity(LnPreferenceActivity.class, intent).setup().get();
		assertEquals("Server Sync Time 1.0s", settings.findPreference("serversynctime").getTitle().toString());
		// Writing 50 straight to the preferences changes the title from 1.0s to 3.0s, so the title
		// follows preference changes.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putInt("serversynctime", 50).commit();
		assertEquals("Server Sync Time 3.0s", settings.findPreference("serversynctime").getTitle().toString());
		((CheckBoxPreference) settings.findPreference("metric")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("hideposition")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("showmeetupmarker")).setChecked(false);

		LnPreferenceSetting setting = activity.getPreferenceSetting();
		// The map screen's settings object still holds the old unit until it resumes.
		assertTrue(setting.getSIUnitEn());
		home.resume();
		assertFalse(setting.getSIUnitEn());
		assertTrue(setting.getHideUserEn());
		assertFalse(setting.getMeetupMarkerEn());
		// 3.0 s shown in the title is 3000 ms here.
		assertEquals(3000, setting.getServerSyncTime());
		// With hiding on, the user's own row shows "HIDE".
		assertEquals("HIDE", rowText(activity, 0, R.id.fbusersdistanceselview));
	}
}
