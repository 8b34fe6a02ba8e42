package com.dorvalia.expertseeker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The device's and the server's part of the tests: the Maps app, GPS fixes, the clock, the server's rows. */
abstract class Phone {
	@Before
	public void clearServer() {
		// Each test starts with an empty users table.
		sql("DELETE FROM users");
	}

	/** No activity is left running, and the sign-in service, which keeps its session for the process, is signed out. */
	@After
	public void tearDown() {
		while (!started.isEmpty()) stop(started.get(0));
		// The session outlives the activity, so a test left signed in would start the next one
		// signed in.
		if (Session.getActiveSession().isOpened()) Session.getActiveSession().close();
	}

	static final double LAT = 48.8584, LNG = 2.2945;

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static Location fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		return fix;
	}

	/** Starts HomeActivity on a phone with the Maps app, with a GPS fix when gps is set. */
	static ActivityController<HomeActivity> start(boolean gps) {
		// Installed on every start, so a test sees the missing-Maps dialog only when it builds the
		// activity itself.
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
		if (gps) shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LNG));
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// Tracked so tearDown stops it if the test didn't.
		started.add(controller);
		// Gives the first timer ticks and server calls time to run before the test looks.
		run(800);
		return controller;
	}

	private static final List<ActivityController<HomeActivity>> started = new ArrayList<ActivityController<HomeActivity>>();

	static void stop(ActivityController<HomeActivity> controller) {
		// remove returns false for an activity already stopped, so a second stop does nothing.
		if (started.remove(controller)) controller.pause().stop().destroy();
	}

	/** Lets real time (the app's timer, server calls, downloads) and the main looper run together. */
	static void run(long ms) {
		// Runs in steps of 50 ms, rounded up: run(120) gives three steps, 150 ms; run(0) gives
		// none.
		for (long t = 0; t < ms; t += 50) {
			// The real sleep lets background threads progress; idleFor moves the looper clock by
			// the same amount.
			sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Polls up to 200 × 50 ms, about 10 s, then fails with the given message.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) run(50);
		assertTrue(what, condition.getAsBoolean());
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void click(HomeActivity activity, int id) {
		activity.findViewById(id).performClick();
		run(100);
	}

	static void login(HomeActivity activity) {
		click(activity, R.id.login_button);
		waitFor("signed in", () -> activity.getDataBaseAccess().getFBUser().isConnected());
	}

	/** Opens the friend picker, checks just the named friends and presses Done; gives the names checked at opening. */
	static List<String> pick(HomeActivity activity, String... names) {
		click(activity, R.id.pickFriendsButton);
		// the support library wraps the picker's own view in a frame
		ViewGroup picker = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container).getView()).getChildAt(0);
		// Child 1 holds the friend checkboxes; child 0 is the Done button clicked below.
		ViewGroup rows = (ViewGroup) picker.getChildAt(1);
		List<String> checked = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			CheckBox box = (CheckBox) rows.getChildAt(i);
			if (box.isChecked()) checked.add(box.getText().toString());
			// Every box is set, so friends not named end up unchecked.
			box.setChecked(Arrays.asList(names).contains(box.getText().toString()));
		}
		picker.getChildAt(0).performClick();
		run(100);
		return checked;
	}

	/** A friend's row on the server: signed in a minute ago, just updated, with a meet-up point when one is given. */
	static void friendOnline(String id, double lat, double lng, Double meetLat, Double meetLng) {
		// A log-in a minute ago, no log-out and an update now make the friend count as connected.
		sql("INSERT INTO users (fb_id, name, latitude, longitude, visible, login_time, update_time, meetup_lat, meetup_lng) "
				+ "VALUES (?, 'friend', ?, ?, 1, NOW() - INTERVAL 1 MINUTE, NOW(), ?, ?)", id, lat, lng, meetLat, meetLng);
	}

	static GoogleMap map(HomeActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static Marker marker(HomeActivity activity, String title) {
		for (Marker marker : map(activity).getMarkers()) {
			if (title.equals(marker.getTitle())) return marker;
		}
		return null;
	}

	static String status(HomeActivity activity) {
		TextView status = (TextView) activity.findViewById(R.id.err_msg_alert);
		// A hidden status line reads as "".
		return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
	}

	static View row(HomeActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// A null convertView builds a fresh row from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(HomeActivity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	static boolean rowShows(HomeActivity activity, int position, int id) {
		return row(activity, position).findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean shown(HomeActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Runs SQL on the server as its administrator. */
	static String sql(String sql, Object... params) {
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/expertseeker", "root", "");
			 PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
			// Statements without a result set return null. Queries give the first column of the
			// first row, or null when there is none.
			if (!stmt.execute()) return null;
			ResultSet rs = stmt.getResultSet();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
