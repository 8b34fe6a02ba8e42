/*
 * Drives HomeActivity end to end under Robolectric through the Phone helpers, against a database
 * on localhost whose users table is emptied before each test. Each test starts the activity, acts
 * as the user would (clicks, picker choices, touches, key presses, new GPS fixes), then checks the
 * screen, the map markers, the in-memory user and friends, saved preferences or server rows.
 * Results produced on background threads are polled with waitFor. Fixed-length run calls give the
 * main looper time to apply posted work before a screen check.
 */
package com.dorvalia.expertseeker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends Phone {
	@Test
	public void withoutMapsAppOffersTheStoreAndCloses() {
		// Building the activity directly, rather than through start, leaves the Maps package
		// uninstalled, so the missing-map dialog appears.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Missing Google Map", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted, so the looper has to run before the started intent and the
		// finishing state can be seen.
		run(100);
		Intent store = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("market://details?id=com.google.android.apps.maps", store.getDataString());
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void startsWithMapOwnMarkerAndButtons() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		// The user's own marker is titled with the default name and sits on the GPS fix that start
		// set.
		Marker own = marker(activity, "DefaultUser");
		assertEquals(LAT, own.getPosition().latitude, 1e-9);
		assertEquals(LNG, own.getPosition().longitude, 1e-9);
		assertEquals("Log in with Facebook", ((TextView) activity.findViewById(R.id.login_button)).getText().toString());
		assertFalse(activity.findViewById(R.id.pickFriendsButton).isEnabled());
		assertTrue(shown(activity, R.id.settingButton) && shown(activity, R.id.adView));
		assertFalse(shown(activity, R.id.list_view));
	}

	@Test
	public void loginRecordsTheUserAndLogoutResetsToDefaultUser() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		LnDataBaseAccess db = activity.getDataBaseAccess();
		login(activity);
		assertEquals("100001", db.getUserFBId());
		assertTrue(activity.findViewById(R.id.pickFriendsButton).isEnabled());
		// The server row is written on a background thread, so it is polled.
		waitFor("login recorded", () -> "Alice Martin".equals(sql("SELECT name FROM users WHERE fb_id = '100001' AND login_time IS NOT NULL")));
		waitFor("marker named", () -> marker(activity, "Alice Martin") != null);
		pick(activity, "Bruno Costa");
		// Counted once the signed-in user and one friend both have markers.
		int markers = map(activity).getMarkers().size();

		click(activity, R.id.login_button);
		assertEquals("DefaultUser", db.getUserFBId());
		assertFalse(db.getFBUser().isConnected());
		// Logging out is expected to leave two fewer markers than were counted above.
		assertEquals(markers - 2, map(activity).getMarkers().size());
		waitFor("logout recorded", () -> sql("SELECT logout_time FROM users WHERE fb_id = '100001'") != null);
		assertFalse(activity.findViewById(R.id.pickFriendsButton).isEnabled());
	}

	@Test
	public void signedInUserComesBackWhenTheScreenIsRecreated() {
		ActivityController<HomeActivity> controller = start(true);
		login(controller.get());
		// Deleting the rows first proves the recreated activity writes the log-in again, rather
		// than finding the first instance's row.
		sql("DELETE FROM users");
		controller.recreate();
		run(800);
		HomeActivity activity = controller.get();
		waitFor("signed in again", () -> activity.getDataBaseAccess().getFBUser().isConnected());
		assertEquals("100001", activity.getDataBaseAccess().getUserFBId());
		waitFor("login recorded", () -> "Alice Martin".equals(sql("SELECT name FROM users WHERE fb_id = '100001' AND login_time IS NOT NULL")));
		waitFor("position synced", () -> sql("SELECT update_time FROM users WHERE fb_id = '100001'") != null);
		run(300);
		// An empty status means the error label is hidden.
		assertEquals("", status(activity));
		assertEquals("Alice Martin", rowText(activity, 0, R.id.fbusernameselview));
		assertNotNull(marker(activity, "Alice Martin"));
	}

	@Test
	public void pickerOpensWithStoredFriendsCheckedAndDoneReplacesThem() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		login(activity);
		// The first opening has nothing checked; the second reports the two stored friends as
		// checked, and choosing only one replaces them.
		assertEquals(Collections.emptyList(), pick(activity, "Bruno Costa", "Chloe Dubois"));
		assertTrue(shown(activity, R.id.main_ui_container) && shown(activity, R.id.list_view));
		assertEquals(Arrays.asList("Bruno Costa", "Chloe Dubois"), pick(activity, "David Okafor"));
		LnDataBaseAccess db = activity.getDataBaseAccess();
		assertEquals(1, db.getTotalFriendCount());
		assertEquals("100004", db.getFriendByIndex(0).getFBUserID());
		// Two rows: row 0 is the user, followed by the one remaining friend.
		assertEquals(2, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
		waitFor("friend's marker", () -> marker(activity, "David Okafor") != null);
		SharedPreferences saved = activity.getSharedPreferences(HomeActivity.CONTACT_LIST, 0);
		assertEquals("100004", saved.getString("fb_frd_id_0", null));
		// Saving a shorter list also clears the entries left over from the longer one.
		assertNull("a longer list saved before is cut off", saved.getString("fb_frd_id_1", null));
	}

	@Test
	public void friendAddedAtRuntimeGetsAMarkerThatCanBeRemoved() {
		HomeActivity activity = start(true).get();
		LnGMap gmap = activity.getLnGmap();
		int markers = map(activity).getMarkers().size();
		LnFBUser friend = new LnFBUser();
		// A fresh LnFBUser gets its own marker, and removing it brings the count back to the
		// start.
		gmap.onUserAdded(friend);
		assertNotNull(gmap.getMarker(friend));
		gmap.onUserRemoved(friend);
		assertEquals(markers, map(activity).getMarkers().size());
	}

	@Test
	public void pickerWhileSignedOutShowsTheError() {
		ActivityController<HomeActivity> controller = start(true);
		click(controller.get(), R.id.pickFriendsButton);
		// Opening the picker while signed out shows the session error as a toast.
		assertEquals("Exception: Session is not open", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedFriendsSurviveARestart() {
		ActivityController<HomeActivity> controller = start(true);
		login(controller.get());
		pick(controller.get(), "Bruno Costa", "Chloe Dubois");
		// Stopping through Phone.stop removes the controller from the started list, so tearDown
		// does not stop it twice; the second start must restore the user and friends from saved
		// state.
		stop(controller);

		controller = start(true);
		LnDataBaseAccess db = controller.get().getDataBaseAccess();
		assertEquals("100001", db.getUserFBId());
		assertEquals(2, db.getTotalFriendCount());
		assertEquals("Chloe Dubois", db.getFriendByIndex(1).getUserName());
	}

	@Test
	public void friendListRowsAndTapsFollowThePerson() {
		// Only the first picked friend gets a server row, online and with a meet-up point, before
		// the start, so the first sync finds it; the second friend never has a row.
		friendOnline("100002", 48.8606, 2.3376, 48.87, 2.34);
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		login(activity);
		pick(activity, "Bruno Costa", "Chloe Dubois");
		// The list is shown after picking, so the first click hides it and the second shows it
		// again.
		click(activity, R.id.friendListButton);
		assertFalse(shown(activity, R.id.list_view));
		click(activity, R.id.friendListButton);
		assertTrue(shown(activity, R.id.list_view));

		LnDataBaseAccess db = activity.getDataBaseAccess();
		waitFor("friend synced", () -> db.getFriendByIndex(0).isConnected() && db.getFriendByIndex(0).hasMeetUpPoint());
		run(400);
		assertEquals("Alice Martin", rowText(activity, 0, R.id.fbusernameselview));
		// The user's own row shows "ONLINE" instead of a distance, and the eye marks the one the
		// camera follows.
		assertEquals("ONLINE", rowText(activity, 0, R.id.fbusersdistanceselview));
		assertTrue(rowShows(activity, 0, R.id.eyeImageView));
		// Row 1 is the synced friend: distance in km under the default unit, with connected and
		// meet-up pin icons.
		assertTrue(rowText(activity, 1, R.id.fbusersdistanceselview).endsWith(" km"));
		assertTrue(rowShows(activity, 1, R.id.friend_connected_status) && rowShows(activity, 1, R.id.meetupPinImageView));
		assertFalse(rowShows(activity, 1, R.id.eyeImageView));
		assertTrue(rowShows(activity, 2, R.id.friend_disconnect_status));
		// The friend with no server row shows no distance.
		assertEquals("never on the server", "", rowText(activity, 2, R.id.fbusersdistanceselview));
		assertFalse(rowShows(activity, 2, R.id.friend_connected_status));

		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Positions match rows: 2 is the disconnected friend, whom the camera can't follow, 1
		// switches following to the synced friend, and 0 returns it to the user.
		list.performItemClick(null, 2, 0);
		assertSame("a disconnected friend can't be followed", db.getFBUser(), activity.getLnGmap().getCameraViewOwner());
		list.performItemClick(null, 1, 0);
		assertSame(db.getFriendByIndex(0), activity.getLnGmap().getCameraViewOwner());
		assertTrue(rowShows(activity, 1, R.id.eyeImageView));
		assertFalse(rowShows(activity, 0, R.id.eyeImageView));
		list.performItemClick(null, 0, 0);
		assertSame(db.getFBUser(), activity.getLnGmap().getCameraViewOwner());
	}

	@Test
	public void gpsFixBecomesTheUsersPositionAndNoFixIsReported() {
		ActivityController<HomeActivity> controller = start(false);
		HomeActivity activity = controller.get();
		LnDataBaseAccess db = activity.getDataBaseAccess();
		// start(false) leaves no fix, so the status label reports the GPS error until one appears.
		waitFor("no fix reported", () -> status(activity).equals("Error: GPS is off or no permission"));
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LNG));
		waitFor("fix taken", () -> activity.getLocationDeviceEn() && db.getFBUser().getLatitude() == LAT);
		// A new fix has to move both the own marker and the camera.
		shadowOf(locationManager()).simulateLocation(fix(45.764, 4.8357));
		waitFor("marker and camera follow", () -> marker(activity, "DefaultUser").getPosition().latitude == 45.764
				&& map(activity).getCameraPosition().target.latitude == 45.764);

		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the provider disabled, reconnecting has to turn location off and restore the error.
		activity.connectGPS();
		run(1000);
		assertFalse(activity.getLocationDeviceEn());
		assertEquals("Error: GPS is off or no permission", status(activity));
	}

	@Test
	public void dragStopsFollowingAndMapButtonsAct() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		LnGMap gmap = activity.getLnGmap();
		LnFBUser user = activity.getDataBaseAccess().getFBUser();
		waitFor("camera follows the user", () -> gmap.getCameraViewOwner() == user);
		View layout = activity.findViewById(R.id.map_layout);
		long down = SystemClock.uptimeMillis();
		// A down, five moves of 30 px each 20 ms apart, and an up: a 150 px drag over 120 ms
		// through the root layout, which passes touches to its gesture listener.
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 5; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 100 + 30 * i, 100, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 250, 100, 0));
		// After the drag the camera follows no one, and the user has no meet-up point.
		assertNull(gmap.getCameraViewOwner());
		assertFalse(user.hasMeetUpPoint());

		map(activity).clickMyLocationButton();
		assertSame(user, gmap.getCameraViewOwner());
		Marker own = marker(activity, "DefaultUser");
		own.hideInfoWindow();
		map(activity).clickMarker(own);
		assertTrue(own.isInfoWindowShown());
	}

	@Test
	public void backKeyAsksToQuit() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		// The back key is consumed and asks first; the negative button keeps the activity, the
		// positive one finishes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.QUIT_CONFIRM_MSG), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void profilePicturesReachListRowsAndMarkers() {
		ActivityController<HomeActivity> controller = start(true);
		HomeActivity activity = controller.get();
		login(activity);
		pick(activity, "Bruno Costa");
		LnDataBaseAccess db = activity.getDataBaseAccess();
		LnFBUser bruno = db.getFriendByIndex(0);
		waitFor("pictures downloaded", () -> db.getFBUser().getProfilePicture() != null && bruno.getProfilePicture() != null);
		// The user and the friend must end up with different bitmaps.
		assertNotSame(db.getFBUser().getProfilePicture(), bruno.getProfilePicture());
		ImageView rowImage = (ImageView) row(activity, 1).findViewById(R.id.fbFriendImage);
		// Row 1, the friend's row, shows the friend's bitmap object itself.
		assertSame(bruno.getProfilePicture(), ((BitmapDrawable) rowImage.getDrawable()).getBitmap());
		Marker own = marker(activity, "Alice Martin");
		// The own marker's icon is expected to be 112 by 128 pixels.
		assertEquals(112, own.getIcon().getBitmap().getWidth());
		assertEquals(128, own.getIcon().getBitmap().getHeight());
	}
}
