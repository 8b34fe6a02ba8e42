/*
 * Wraps one user's Google Maps marker and a magenta line from the user's location to their meet-up
 * point. The constructor adds the marker to the given map at (0,0) and builds the line options
 * once, from the user's coordinates at that moment. The line is not drawn here; a caller gets it
 * through getLine and adds it to a map. Each marker method does nothing while mMarker is null.
 * setProfileMarkerIcon puts a profile picture onto a background drawable through
 * createMarkerBitmap.
 */
package com.dorvalia.expertseeker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import junit.framework.Assert;

public class LnGMapUser {
	private HomeActivity mActivity;
	private LnFBUser mUser;

	private Marker mMarker = null;
	private PolylineOptions mLine = null;

	/**
	 * Holds the visibility last asked for; the constructor sets it to true.
	 */
	private boolean mVisible = false;
	private LatLng DEFAULT_POSITION = new LatLng(0, 0);

	public LnGMapUser(HomeActivity pActivity, LnFBUser pUser, GoogleMap pMap) {
		mActivity = pActivity;
		mUser = pUser;

		MarkerOptions markerOption = new MarkerOptions();
		Assert.assertTrue(markerOption != null);
		Assert.assertTrue(pMap != null);

		markerOption.position(DEFAULT_POSITION);
		
		mMarker = pMap.addMarker(markerOption);
		mVisible = true;
		mMarker.setVisible(mVisible);
		
		// setUser does not rebuild these options, so they keep the coordinates of the user given
		// here.
		mLine = new PolylineOptions().add(mUser.getLatLng(), mUser.getMeetUpPoint()).width(5).color(Color.MAGENTA);
	}
	
	public PolylineOptions getLine(){
		return mLine;
	}

	public LnFBUser getUser() {
		return mUser;
	}

	public void setUser(LnFBUser user) {
		mUser = user;
	}

	public void setDraggable(boolean draggable) {
		if (mMarker != null)
			mMarker.setDraggable(draggable);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		if (mMarker != null)
			mMarker.setVisible(visible);
	}

	public boolean getVisible() {
		return (mVisible);
	}

	public void setTitle(String txt) {
		if (mMarker != null)
			mMarker.setTitle(txt);
	}

	public void setPosition(LatLng pos) {
		if (mMarker != null)
			mMarker.setPosition(pos);
	}

	public LatLng getPosition() {
		// Falls back to (0,0), the same point the marker starts at.
		return ((mMarker != null) ? mMarker.getPosition() : DEFAULT_POSITION);
	}

	public void setSnippet(String txt) {
		if (mMarker != null)
			mMarker.setSnippet(txt);
	}

	public void showInfoWindow() {
		if (mMarker != null)
			mMarker.showInfoWindow();
	}

	public void hideInfoWindow() {
		if (mMarker != null)
			mMarker.hideInfoWindow();
	}

	public void removeMarker() {
		if (mMarker != null)
			mMarker.remove();
	}
	
	public void setMarkerIcon(Bitmap icon) {
		if ((icon != null) && 
			(mMarker != null))
			mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
	}

	/**
	 * Unlike setMarkerIcon, this frames the picture in the marker background and leaves the icon
	 * unchanged if that fails.
	 */
	public void setProfileMarkerIcon(Bitmap icon) {
		if ((icon != null) && 
			(mMarker != null)) {
			Bitmap markerBMP = createMarkerBitmap(icon);
			if (markerBMP != null)
				mMarker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBMP)); 
		}
	}

	/**
	 * Returns null if the profile is null or any decode, scale or create step returns null. Worked
	 * case: the background becomes 112x128 and the profile 64x64, so x = (112-64)/2 = 24 and y =
	 * (128-64)/2 - 8 = 24, which places the picture 8 px above the vertical centre.
	 */
	private Bitmap createMarkerBitmap(Bitmap profile) {
		Bitmap bmResult = null;

		if (profile != null) {
			// Load the background picture which is the drawable image of marker
			Bitmap bmBackground = BitmapFactory.decodeResource(mActivity.getResources(), 
															   R.drawable.map_marker_bkg);
			
			if (bmBackground != null) {
				bmBackground = Bitmap.createScaledBitmap(bmBackground, 112, 128, false);
				if (bmBackground != null) {
					// A picture that is already 64x64 is used as is, with no extra copy.
					if ((profile.getHeight() != 64) || (profile.getWidth() != 64))
						profile = Bitmap.createScaledBitmap(profile, 64, 64, false);
					if (profile != null) {
						bmResult = Bitmap.createBitmap(bmBackground.getWidth(), bmBackground.getHeight(), bmBackground.getConfig());
						if (bmResult != null) {
							 int start_posX = (bmBackground.getWidth() - profile.getWidth()) / 2;
							 int start_posY = (bmBackground.getHeight() - profile.getHeight()) / 2 - 8;
							 Canvas canvas = new Canvas(bmResult);
							 // The background is drawn first so the profile is painted over it.
							 canvas.drawBitmap(bmBackground, 0f, 0f, null);
							 canvas.drawBitmap(profile, start_posX, start_posY, null);
						}
					}
				}
			}
		}

		return (bmResult);
	}
}
