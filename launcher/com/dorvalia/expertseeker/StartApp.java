/*
 * Checks by eye how the map screen comes up on a phone that has the Maps package and a GPS fix,
 * with no assertions; the output goes to standard output. All device state is set before the
 * activity is built, so it is already in place during startup. Background work runs on real
 * threads while the main looper is paused under Robolectric, so the method alternates real sleeps
 * with looper idling. It then walks the view tree, reads the map fragment's camera and markers,
 * and takes the activity through its closing lifecycle steps.
 */
package com.dorvalia.expertseeker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: runs HomeActivity under Robolectric as a phone starts it. It does only the device's
 * part (the Google Maps app is installed, the GPS has a fix), lets the main looper run a few
 * seconds, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageInfo maps = new PackageInfo();
		maps.packageName = "com.google.android.apps.maps";
		maps.applicationInfo = new ApplicationInfo();
		maps.applicationInfo.packageName = maps.packageName;
		// Registering a PackageInfo for the Maps package makes the shadow package manager report
		// it as installed; HomeActivityTest shows that without it the activity opens a missing-map
		// dialog instead of the map.
		shadowOf(context.getPackageManager()).installPackage(maps);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8584);
		fix.setLongitude(2.2945);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// setup() runs create, start, post-create, resume and makes the window visible, so the
		// screen exists before the loop starts.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		// 50 rounds of 100 ms give about five seconds; the sleep lets server and download threads
		// progress in real time, and idleFor moves the looper clock by the same amount so delayed
		// posts and timers fire.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		HomeActivity activity = controller.get();
		System.out.println("==== " + activity.getTitle() + " ====");
		print(activity.findViewById(R.id.map_layout), "");
		GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		System.out.println("map camera: " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
		for (Marker marker : map.getMarkers()) {
			if (marker.isVisible()) {
				System.out.println("marker: " + marker.getTitle() + " (" + marker.getSnippet() + ") at " + marker.getPosition());
			}
		}
		controller.pause().stop().destroy();
	}

	/**
	 * Prints one line per visible view and recurses; a view that is not VISIBLE is skipped
	 * together with all its children.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Views get their resource entry name as a label; views without an id get none.
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
		// Buttons are TextViews too, so they print their text; other views print only when they
		// have an id, with "(disabled)" added when disabled.
		if (view instanceof TextView) {
			System.out.println(indent + name + "\"" + ((TextView) view).getText() + "\"");
		} else if (view.getId() != View.NO_ID) {
			System.out.println(indent + name + (view.isEnabled() ? "" : "(disabled)"));
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built from the adapter with no recycled view, so every row prints, laid out
			// or not, each prefixed "row i: ".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  row " + i + ": ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
