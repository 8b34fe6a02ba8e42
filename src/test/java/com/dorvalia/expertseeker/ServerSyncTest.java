/*
 * Robolectric tests that start HomeActivity and check its sync with the server through the
 * database rows that sql(...) reads and writes. They cover the update prompt driven by
 * app_version, the network error when the database account is locked, no upload before login, the
 * exchange of own and friends' positions, the delay set by the serversynctime preference, and
 * shared meet-up points. Results that arrive asynchronously are awaited with waitFor and a
 * labelled condition. The version and account-lock changes are undone in finally blocks so that
 * later tests start from the usual server state.
 */
package com.dorvalia.expertseeker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest extends Phone {
	@Test
	public void newerVersionOnTheServerOffersTheUpdate() {
		// Raising version_code above the value that the finally block restores is what makes the
		// server's version newer than the app's.
		sql("UPDATE app_version SET version_code = 2");
		try {
			ActivityController<HomeActivity> controller = start(false);
			waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(controller.get().getString(R.string.APP_UPDATE_CONFIRM_MSG), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			run(100);
			// The positive button opens the app's market page, which shows up here as the data URI
			// of the next started activity.
			assertEquals("market://details?id=com.dorvalia.expertseeker",
					shadowOf(controller.get()).getNextStartedActivity().getDataString());
		} finally {
			sql("UPDATE app_version SET version_code = 1");
		}
	}

	@Test
	public void unreachableServerShowsTheNetworkError() {
		// Locking the database account for both local hosts leaves the server unable to answer.
		// The unlock in finally matters, since otherwise later tests would meet the same failure.
		sql("ALTER USER 'expertseeker'@'127.0.0.1', 'expertseeker'@'localhost' ACCOUNT LOCK");
		try {
			ActivityController<HomeActivity> controller = start(true);
			login(controller.get());
			waitFor("network error", () -> status(controller.get()).equals("Error: Can't access network connection"));
			// The failure appears only in the status text and opens no alert dialog.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			sql("ALTER USER 'expertseeker'@'127.0.0.1', 'expertseeker'@'localhost' ACCOUNT UNLOCK");
		}
	}

	@Test
	public void signedOutAsksForLoginAndSendsNothing() {
		ActivityController<HomeActivity> controller = start(true);
		waitFor("login asked", () -> status(controller.get()).equals("Please Login as Facebook User"));
		// Waiting 1.5 s more after the login prompt and then finding no users rows shows that
		// nothing reached the server without a login.
		run(1500);
		assertEquals("0", sql("SELECT COUNT(*) FROM users"));
	}

	@Test
	public void syncSendsOwnPositionAndBringsFriendsPositions() {
		// The friend starts with no meet-up point; the meet-up test fills the last two arguments
		// instead.
		friendOnline("100002", 48.8606, 2.3376, null, null);
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		login(activity);
		pick(activity, "Bruno Costa");
		LnFBUser bruno = activity.getDataBaseAccess().getFriendByIndex(0);
		waitFor("friend connected", () -> bruno.isConnected() && bruno.getDistance() != null);
		assertEquals("3.2 km", bruno.getDistance());
		// the marker takes the friend's name at the next update on the main thread
		waitFor("friend on the map", () -> marker(activity, "Bruno Costa") != null && marker(activity, "Bruno Costa").isVisible());
		assertEquals(2.3376, marker(activity, "Bruno Costa").getPosition().longitude, 1e-9);
		assertEquals("3.2 km", marker(activity, "Bruno Costa").getSnippet());
		assertEquals("", status(activity));
		// Own latitude 48.8584 and visible 1 under fb_id 100001 show that the signed-in user's
		// position was uploaded.
		assertEquals("48.8584", sql("SELECT latitude FROM users WHERE fb_id = '100001'"));
		assertEquals("1", sql("SELECT visible FROM users WHERE fb_id = '100001'"));

		// Once the friend's logout_time is set, the next syncs are expected to mark the friend
		// disconnected and hide its marker.
		sql("UPDATE users SET logout_time = NOW() + INTERVAL 1 SECOND WHERE fb_id = '100002'");
		waitFor("friend logged out", () -> !bruno.isConnected() && !marker(activity, "Bruno Costa").isVisible());

		// commit stores the values at once, so they are in place before the pause and resume that
		// follow.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putBoolean("metric", false).putBoolean("hideposition", true).commit();
		controller.pause().resume();
		// 3.2 km is about 1.99 miles, which shows as 2.0 mi once metric is off.
		waitFor("distance in miles", () -> "2.0 mi".equals(bruno.getDistance()));
		// Turning hideposition on should clear the visible flag on the server and mark the user's
		// own marker OFFLINE.
		waitFor("own position hidden", () -> "0".equals(sql("SELECT visible FROM users WHERE fb_id = '100001'"))
				&& "OFFLINE".equals(marker(activity, "Alice Martin").getSnippet()));
	}

	@Test
	public void syncWaitsForTheServerSyncTime() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("serversynctime", 100).commit();
		ActivityController<HomeActivity> controller = start(true);
		login(controller.get());
		run(1500);
		// The assertion messages name 5 s as the wait that this setting should impose, so nothing
		// is expected after 1.5 s.
		assertNull("nothing sent before 5 s", sql("SELECT latitude FROM users WHERE fb_id = '100001'"));
		waitFor("sent after 5 s", () -> sql("SELECT latitude FROM users WHERE fb_id = '100001'") != null);
	}

	@Test
	public void longPressSharesAMeetUpPointAndRouteButtonClearsIt() {
		friendOnline("100002", 48.8606, 2.3376, 48.87, 2.34);
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		login(activity);
		pick(activity, "Bruno Costa");
		LnFBUser user = activity.getDataBaseAccess().getFBUser();
		View layout = activity.findViewById(R.id.map_layout);
		long down = SystemClock.uptimeMillis();
		// The press lands 100 px above the layout's centre, so the meet-up point should lie north
		// of the user at the same longitude.
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f - 100;
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Keeping the same down time and releasing 1 s later turns the gesture into a long press
		// rather than a tap.
		run(1000);
		layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(user.hasMeetUpPoint());
		LatLng point = user.getMeetUpPoint();
		assertTrue("north of the user", point.latitude > LAT);
		assertEquals(LNG, point.longitude, 1e-6);

		waitFor("meet-up shown", () -> marker(activity, "Meet Here").isVisible() && marker(activity, "Meetup Point").isVisible());
		assertEquals(point.latitude, marker(activity, "Meet Here").getPosition().latitude, 1e-9);
		assertEquals(48.87, marker(activity, "Meetup Point").getPosition().latitude, 1e-9);
		// There are two polylines while both meet-up points show; after the route button clears
		// the user's own point, one should remain.
		assertEquals(2, map(activity).getPolylines().size());
		assertTrue(shown(activity, R.id.gmapRouteButton));
		waitFor("meet-up shared", () -> sql("SELECT meetup_lat FROM users WHERE fb_id = '100001'") != null);

		click(activity, R.id.gmapRouteButton);
		// The route button clears the point at once, while the server row and the map catch up on
		// later syncs.
		assertFalse(user.hasMeetUpPoint());
		waitFor("meet-up withdrawn", () -> sql("SELECT meetup_lat FROM users WHERE fb_id = '100001'") == null);
		// The marker is fetched before the wait so that the wait checks this same object going
		// hidden.
		Marker meetHere = marker(activity, "Meet Here");
		waitFor("own meet-up hidden", () -> !meetHere.isVisible() && map(activity).getPolylines().size() == 1);
	}
}
