/*
 * Drives a Google Map that shows a marker for the signed-in user, a marker for each friend, and
 * hidden meetup-point markers, each wrapped in an LnGMapUser, plus straight polylines from each
 * person to their meetup point. The constructor loads bitmaps, configures the map and creates the
 * user's two markers. buildMarkers must then create the friend pairs before updateMarkersPosition
 * and updateDestMarkerPosition refresh them from LnDataBaseAccess, and updateCameraView pans
 * toward the camera owner. Touch gestures from the map layout feed back in: a still long press
 * sets the user's meetup point, and a scroll stops camera following.
 */
package com.dorvalia.expertseeker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Date;

import junit.framework.Assert;

public class LnGMap implements GoogleMap.OnMarkerClickListener, GoogleMap.OnMyLocationButtonClickListener, GestureDetector.OnGestureListener, LnUserProfileChangeListener {

	private HomeActivity mActivity;
    private GoogleMap mGmap;
    /**
     * Marker at the signed-in user's current location; getMarker checks it before searching the
     * friend list.
     */
    private LnGMapUser mUserMarker;
    /**
     * The user's meetup marker, kept hidden until the user has a meetup point and the meetup
     * preference is on.
     */
    private LnGMapUser mUserDestMarker;
    private ArrayList<LnGMapUser> mFrdMarkerList = new ArrayList<LnGMapUser> ();  // List of all friends on the map
    private ArrayList<LnGMapUser> mFrdDestMarkerList = new ArrayList<LnGMapUser> ();  // List of all friends' meetup point markers
    /**
     * Screen pixel position of the last accepted long press, from which the meetup coordinate is
     * computed.
     */
    private Point mDestMarkerPos = new Point();
    /**
     * Polylines currently on the map; updateDestMarkerPosition removes all of them and redraws on
     * each call.
     */
    private ArrayList<Polyline> mRouteMap = new ArrayList<Polyline>();
    /**
     * Time of the last camera animation, used by updateCameraView to space repeated pans for the
     * same owner at least 3 seconds apart.
     */
    private Date mCamMoveStartTime = new Date();
    private LatLng mCameraViewLatLng;
    private LnFBUser mCameraViewOwner;
    private LnFBUser mLastCameraViewOwner;  // owner of the last camera animation
    /**
     * Route pair recorded by setDestRoute; mRouteToUser decides which meetup marker is hidden on
     * the next change.
     */
    private LnFBUser mRouteFromUser;
    private LnFBUser mRouteToUser;
    private boolean mCancelMarkerAnim;
    private boolean mEnableRoute;
    /**
     * Zoom level at the last touch-down, compared in onLongPress to tell a pinch from a still
     * press.
     */
    private float mLastTouchZoomFactor;
    private LnRelativeLayout mGmapLayout;
    /**
     * Selects whether updateCameraView centres on the owner's position or on the owner's meetup
     * point.
     */
    private CAMERA_VIEW_ORIGIN mViewOrigin = CAMERA_VIEW_ORIGIN.FROM_CURRENT_LOCATION;
    private Bitmap mBlankProfilePic;
    private Bitmap mPinBmp;
    static final LatLng DEFAULT_POSITION = new LatLng(0,0);
    LnDataBaseAccess mDBAccess;

    /**
     * Target that updateCameraView centres on; FROM_DESTION_LOCATION uses the camera owner's
     * meetup point.
     */
    public enum CAMERA_VIEW_ORIGIN
    {
    	FROM_CURRENT_LOCATION,
    	FROM_DESTION_LOCATION
    }

    /**
     * Order matters: mDBAccess must be set before initGMap, which reads the user's coordinates
     * from it, and initResource must run first so the blank profile bitmap exists when the user
     * marker is created.
     */
    public LnGMap(HomeActivity pActivity, GoogleMap pGmap) {
    	mActivity = pActivity;
        mGmap = pGmap;
        // junit's Assert throws an AssertionFailedError here if the map is null.
        Assert.assertTrue( mGmap != null );

        mDBAccess = mActivity.getDataBaseAccess();
        
        initResource();

        initGMap();
        
        // register touch event from gmapLayout        
        mGmapLayout = (LnRelativeLayout)pActivity.findViewById(R.id.map_layout);
        // The view with id map_layout is cast to LnRelativeLayout, and this object receives its
        // gesture callbacks.
        mGmapLayout.setOnGestureListener(this);
    }
    
    /**
     * Uses the map's projection at the moment of the call, so the same pixel maps to a different
     * coordinate after the camera moves.
     */
    public LatLng convertScreenPos2LatLng(int x, int y)
    {
        Projection proj = mGmap.getProjection();
        return proj.fromScreenLocation(new Point(x, y));
    }

    /**
     * If decoding fails the field stays null; if scaling returns null the unscaled bitmap is kept,
     * so callers may receive an image of the original size.
     */
    public void initResource()
    {
        // load resources
        int iProfileImgWidth, iProfileImgHeight;
        // Profile images are 64 by 64 pixels, the same size createMarkerBitmap draws into the
        // marker.
        iProfileImgWidth = 64;
        iProfileImgHeight = 64;

        int iMarkerIconWidth, iMarkerIconHeight;
        iMarkerIconWidth = 32;
        iMarkerIconHeight = 64;

        Bitmap bmOrg;
        bmOrg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.blank_profile_picture);
        if (bmOrg != null)
        {
            mBlankProfilePic = bmOrg;
            if ( (bmOrg.getHeight() != iProfileImgHeight) || (bmOrg.getWidth() != iProfileImgWidth) )
            {                 	
                // filter false gives nearest-neighbour scaling with no smoothing.
                Bitmap bmScaled = Bitmap.createScaledBitmap(bmOrg, iProfileImgWidth, iProfileImgHeight, false);
                if ( bmScaled != null )
                {
                	mBlankProfilePic = bmScaled;
                }
            }
        }
        
        bmOrg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pin);
        if (bmOrg != null)
        {
            mPinBmp = bmOrg;
            if ( (bmOrg.getHeight() != iMarkerIconHeight) || (bmOrg.getWidth() != iMarkerIconWidth) )
            {                 	
                Bitmap bmScaled = Bitmap.createScaledBitmap(bmOrg, iMarkerIconWidth, iMarkerIconHeight, false);
                if ( bmScaled != null )
                {
                	mPinBmp = bmScaled;
                }
            }
        }        
    }

    /**
     * Markers are created only when their field is null, so calling this again reconfigures the
     * map without adding duplicate user markers.
     */
    public void initGMap()
    {
        if (mGmap != null)
        {
        	mGmap.setOnMarkerClickListener(this);

        	mGmap.getUiSettings().setZoomControlsEnabled(false);
        	mGmap.getUiSettings().setRotateGesturesEnabled(false);
        	mGmap.getUiSettings().setTiltGesturesEnabled(false);
        	mGmap.setMyLocationEnabled(true);
        	mGmap.getUiSettings().setMyLocationButtonEnabled(true);	
        	
            mGmap.setOnMyLocationButtonClickListener(this);

            // Move the camera instantly to  zoomed in view.
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(mDBAccess.getFBUser().getLatitude(), mDBAccess.getFBUser().getLongitude()), 20);
            mGmap.moveCamera(zoom);
            
            float camZoomFactor = 12.0F;
            // Zoom out to zoom level 12, animating with a duration of 2 seconds.
            mGmap.animateCamera(CameraUpdateFactory.zoomTo(camZoomFactor), 2000, null);
        }
        
        // Registering as listener lets onProfilePictureChanged replace the blank icon once the
        // real picture arrives.
        if ( mUserMarker == null )
        {
            LnFBUser lnFBUser = mDBAccess.getFBUser();        	
        	
            mUserMarker = new LnGMapUser( mActivity, lnFBUser, mGmap);
            mUserMarker.setProfileMarkerIcon(mBlankProfilePic);
            // register to listen to events of profile picture change
            lnFBUser.registerProfileChangeListener(this);
        }
        
        // Both user markers wrap the same LnFBUser; getMarker returns mUserMarker and
        // getDestMarker returns this one for that user.
        if ( mUserDestMarker == null )
        {
            LnFBUser lnFBUser = mDBAccess.getFBUser();        	
            
            mUserDestMarker = new LnGMapUser(mActivity, lnFBUser, mGmap);
            mUserDestMarker.setVisible(false);
        	mUserDestMarker.setTitle( "Meet Here" );
        	mUserDestMarker.setSnippet("Shared by " + lnFBUser.getUserName());
        }
    }

    /**
     * Only friend markers are torn down; the user's own two markers survive. Each wrapper is
     * detached from its user before the lists are cleared.
     */
    public void removeMarkers()
    {
        for (int i=0; i<mFrdMarkerList.size(); i++)
        {
            mFrdMarkerList.get(i).removeMarker();
            mFrdMarkerList.get(i).setUser(null);
        }
        mFrdMarkerList.clear();
        
        for (int i=0; i<mFrdDestMarkerList.size(); i++)
        {
            mFrdDestMarkerList.get(i).removeMarker();
            mFrdDestMarkerList.get(i).setUser(null);
        }
        mFrdDestMarkerList.clear();            
    }

    /**
     * Rebuilds friends in friend-list order: for each non-null friend, one profile marker and one
     * hidden meetup marker, so both lists share the same order.
     */
    public void buildMarkers()
    {
        // clear existing markers
        removeMarkers();

        ArrayList<LnFBUser> frdList = mDBAccess.getFBFriendList();        

        if (frdList != null)
        {
            // build friend's current location
            for (int i = 0; i < frdList.size(); i++)
            {
                LnFBUser frd = frdList.get(i);
                if (frd == null) continue;
                // register to listen to events of profile picture change
                frd.registerProfileChangeListener(this);
                
                LnGMapUser frdMarker = new LnGMapUser(mActivity, frd, mGmap);
                frdMarker.setProfileMarkerIcon(mBlankProfilePic);
                
                mFrdMarkerList.add(frdMarker);
            }
            
            // build friends' destination location
        	for (int i = 0; i < frdList.size(); i++)
        	{
        		LnFBUser frd = frdList.get(i);
        		if (frd == null) continue;
        		
        		LnGMapUser frdMarker = new LnGMapUser(mActivity, frd, mGmap);
         		frdMarker.setVisible(false);
        		frdMarker.setTitle( "Meetup Point" );
        		frdMarker.setSnippet("Shared by " + frd.getUserName());
        		
        		mFrdDestMarkerList.add(frdMarker);
        	}
        }
    }

    public void updateMarkersPosition()
    {    
    	LnDataBaseAccess dataBaseAcess = mActivity.getDataBaseAccess();
    	
        if ( dataBaseAcess == null ) {
            return;
        }        
        
        // update user's marker's position            
        if (mUserMarker != null)
        {
            LnFBUser user = dataBaseAcess.getFBUser();
            
            // Every refresh resets the user's idle time to "0".
            user.setIdleTime("0");             	
        	
            LatLng pos = new LatLng(user.getLatitude(), user.getLongitude());
            mUserMarker.setPosition(pos);

            mUserMarker.setTitle( user.getUserName() );
            // The snippet follows the user's visible flag, not a connection state.
            if (user.getVisible() == false) {
            	mUserMarker.setSnippet("OFFLINE");
            }
            else {
            	mUserMarker.setSnippet("ONLINE");
            }
        }

        // update friend's marker's position
        if ((mFrdMarkerList != null) && (mFrdMarkerList.size() == dataBaseAcess.getTotalFriendCount()))
        {
        	for (int i = 0 ; i < dataBaseAcess.getTotalFriendCount(); i++)
            {
            	LnFBUser frd = dataBaseAcess.getFriendByIndex(i);
                if (frd == null) continue;
                
                mFrdMarkerList.get(i).setPosition( new LatLng(frd.getLatitude(), frd.getLongitude()) );
                mFrdMarkerList.get(i).setTitle(frd.getUserName());
                mFrdMarkerList.get(i).setSnippet(frd.getDistance());
                // A friend's marker is shown only when the friend is both connected and visible.
                if ( (frd.isConnected() == true) && (frd.getVisible() == true) )
                {
                    mFrdMarkerList.get(i).setVisible(true);
                }
                else
                {
                	mFrdMarkerList.get(i).setVisible(false);
                }
            }
        }
    }

    /**
     * Shows or hides the route button, deletes every drawn polyline, then redraws at most one line
     * per person whose meetup marker is shown.
     */
    public void updateDestMarkerPosition()
    {
    	LnDataBaseAccess dataBaseAcess = mActivity.getDataBaseAccess();
    	if ( dataBaseAcess == null ) return;
    	if (mDBAccess.getFBUser() == null) return;
    	if (mUserDestMarker == null) return;

    	{
    		ImageButton routeButton = (ImageButton) mActivity.findViewById(R.id.gmapRouteButton);
            // INVISIBLE keeps the button's layout space while hiding it.
            if ( (mDBAccess.getFBUser().hasMeetUpPoint() == true) && (mActivity.getPreferenceSetting().getMeetupMarkerEn() == true) )
            	routeButton.setVisibility(View.VISIBLE);
            else
            	routeButton.setVisibility(View.INVISIBLE);

            
    		// Old polylines must be removed first, or lines from earlier calls would pile up on
    		// the map.
    		for(int i = 0; i < mRouteMap.size(); i++)
    			mRouteMap.get(i).remove();
        	mRouteMap.clear();
        	
			LnFBUser user = dataBaseAcess.getFBUser(); 
			
			{
				// update user's destination marker's position;
				LnGMapUser user_dest = getDestMarker(user);
				if ( user_dest != null ) {
					LatLng src_latLng, dest_latLng;
					
					src_latLng = user.getLatLng();
					dest_latLng = user.getMeetUpPoint();
					
					if ( (mActivity.getPreferenceSetting().getMeetupMarkerEn() == false) || (user.hasMeetUpPoint() == false) ) {										
						user_dest.setVisible(false);
					}
					else {
						// The marker's PolylineOptions is reused and its two points are
						// overwritten in place. A line is drawn only when it holds exactly two
						// points. This branch does not move the user's meetup marker; onLongPress
						// places it.
						PolylineOptions line = user_dest.getLine();
						if ((line.getPoints() != null) && (line.getPoints().size() == 2) ) {
							line.getPoints().set(0, src_latLng);
							line.getPoints().set(1, dest_latLng);
	                        mRouteMap.add(mGmap.addPolyline(line));
						}
						
						user_dest.setSnippet("Shared by " + user.getUserName());						
                        user_dest.setVisible(true);                                                                                	
					}
				}
			}

			// update friends' destination marker's position;
			for(int i = 0; i < dataBaseAcess.getTotalFriendCount(); i++)
			{
				LnFBUser friend = dataBaseAcess.getFriendByIndex(i);
				// Shows a friend's meetup marker and line only for a connected, visible friend who
				// has a meetup point and only when the preference is on.
				if ( (friend != null) && (friend.isConnected() == true) && (friend.getVisible() == true) && (friend.hasMeetUpPoint() == true) )
                {
                    LatLng src_latLng, dest_latLng;

                    src_latLng = friend.getLatLng();
                    dest_latLng = friend.getMeetUpPoint();
                    
                    LnGMapUser frdDestMarker = getDestMarker(friend);
                    if ( frdDestMarker == null ) continue;
                    // set up line route
                    if ((mActivity.getPreferenceSetting().getMeetupMarkerEn() == true))
                    {
                        PolylineOptions line = frdDestMarker.getLine();
                        if ((line.getPoints() != null) && (line.getPoints().size() == 2))
                        {
                            line.getPoints().set(0, src_latLng);
                            line.getPoints().set(1, dest_latLng);
                            mRouteMap.add(mGmap.addPolyline(line));
                        }                            	
                        // The friend's meetup marker is moved only while the preference is
                        // enabled.
                        frdDestMarker.setPosition(dest_latLng);
                        frdDestMarker.setVisible(true);
                    }
                    else
                    {
                    	frdDestMarker.setVisible(false);
                    }
                }
                // This is the complement of the condition above, so a non-null friend failing any
                // of the three tests always has its meetup marker hidden.
                if ( (friend != null) && ( (friend.hasMeetUpPoint() == false) || (friend.isConnected() == false) || (friend.getVisible() == false)) ) {
                	LnGMapUser frdDestMarker = getDestMarker(friend);
                	if (frdDestMarker != null)
                		frdDestMarker.setVisible(false);
                }
			}
        }
    }

    /**
     * Does nothing without a camera owner. In FROM_DESTION_LOCATION mode with no meetup point, the
     * previous target is kept.
     */
    public void updateCameraView()
    {
        if (mCameraViewOwner != null)
        {
            // update camera view
            switch (mViewOrigin)
            {
                case FROM_DESTION_LOCATION:
                {          	
                	LatLng coord = mCameraViewOwner.getMeetUpPoint();
                    if (coord != null)
                    {
                    	setCameraViewLatLng(coord);
                    }
                }
                break;
                
                case FROM_CURRENT_LOCATION:
                default:
                {
                	setCameraViewLatLng(new LatLng(mCameraViewOwner.getLatitude(), mCameraViewOwner.getLongitude()));
                }
                break;
            }

            // update camera view position
            if (mGmap != null)
            {            	

            	Date transCurrentTime = new Date();
            	// Milliseconds since the last animation. On the first call this is measured from
            	// construction.
            	long time = transCurrentTime.getTime() - mCamMoveStartTime.getTime();
            	// Reference comparison. With the same owner, calls at 0, 2500 and 3100 ms animate
            	// at 0 and 3100 only; a new owner animates at once.
            	if (mLastCameraViewOwner == mCameraViewOwner) {
            		if (time > 3000) {
            			mCamMoveStartTime = transCurrentTime;
            			mGmap.animateCamera(CameraUpdateFactory.newLatLng(getCameraViewLatLng()), 2000, null);
            		}
            	}
            	else{           	
            		mCamMoveStartTime = transCurrentTime;
            		mGmap.animateCamera(CameraUpdateFactory.newLatLng(getCameraViewLatLng()), 2000, null);
            		mLastCameraViewOwner = mCameraViewOwner;
            	}
            }
        }
    }

    public void switchCameraViewOrigin(CAMERA_VIEW_ORIGIN origin) {
        mViewOrigin = origin;
    }

    /**
     * Moves the camera-view flag from the previous owner to the new one. Passing null releases
     * following, as onScroll does.
     */
    public void setCameraViewOwner(LnFBUser user)
    {
        // release previous owner
        if (mCameraViewOwner != null)
        {
            mCameraViewOwner.setCameraView(false);
        }
        
        // mark the new owner
    	if (user != null) {
    		user.setCameraView(true);
    	}
        mCameraViewOwner = user;
                
        LnGMapUser marker = getMarker(user);
        if (marker != null) marker.showInfoWindow();
    }
    
    public LnFBUser getCameraViewOwner() {
    	return mCameraViewOwner;
    }

    /**
     * Does nothing when either argument is null or composing the icon fails.
     */
    public void setMapMarkerIcon(Marker marker, Bitmap imgBmp) {
        if ((imgBmp == null) || (marker == null)) return;

        Bitmap bmMarker = createMarkerBitmap(imgBmp);
        if (bmMarker != null)
        	marker.setIcon(BitmapDescriptorFactory.fromBitmap(bmMarker));
    }
    
    /**
     * Draws the background scaled to 112x128 and a 64x64 picture over it. For example, x is
     * (112-64)/2 = 24 and y is (128-64)/2 - 8 = 24, which leaves room at the bottom. The
     * do-while(false) lets each failed step break out; a failure before creating bmOverlay returns
     * null.
     */
    private Bitmap createMarkerBitmap(Bitmap imgBmp) {
        Bitmap bmOverlay = null;

        do {
            if (imgBmp == null) break;
            
            Bitmap mapMarkerBkg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.map_marker_bkg);
            if (mapMarkerBkg == null) break;            
            
            int iMapMarkerBkgW = 112, iMapMarkerBkgH = 128;
            int iPaddingSize = 8;
            int iProfilePictureSize = 64;

            mapMarkerBkg = Bitmap.createScaledBitmap(mapMarkerBkg, iMapMarkerBkgW, iMapMarkerBkgH, false);
            if (mapMarkerBkg == null) break;
            
            Bitmap resizedImgBmp = imgBmp;
            if ((imgBmp.getHeight() != iProfilePictureSize) || (imgBmp.getWidth() != iProfilePictureSize))
            {
                resizedImgBmp = Bitmap.createScaledBitmap(imgBmp, iProfilePictureSize, iProfilePictureSize, false);
            }
            if (resizedImgBmp == null) break;

            bmOverlay = Bitmap.createBitmap(mapMarkerBkg.getWidth(), mapMarkerBkg.getHeight(), mapMarkerBkg.getConfig());
            if (bmOverlay == null) break;
            // the offset tells how much will be reserve for the arrow at bottom
            int start_posX = (bmOverlay.getWidth() - resizedImgBmp.getWidth())/2;
            int start_posY = (bmOverlay.getHeight() - resizedImgBmp.getHeight())/2 - iPaddingSize;

            Canvas gMapCanvas = new Canvas(bmOverlay);
            if (gMapCanvas == null) break;
            gMapCanvas.drawBitmap(mapMarkerBkg, 0, 0, null);
            gMapCanvas.drawBitmap(resizedImgBmp, start_posX, start_posY, null);
            
        } while (false);

        return bmOverlay;
    }    
    
    public void setCameraViewLatLng(LatLng pLatLng) {
    	mCameraViewLatLng = pLatLng;
    }
    
    public LatLng getCameraViewLatLng() {
    	return mCameraViewLatLng;
    }

    
    public LnFBUser getCameraOwner()
    {
    	return mCameraViewOwner;
    }
        
    /**
     * Matches by object identity, checking the user marker first and then a linear scan of friend
     * markers. Meetup markers are never returned.
     */
    public LnGMapUser getMarker(LnFBUser user)
    {
    	if (user == null) return null;
        
        if ((mUserMarker != null) && (mUserMarker.getUser() == user)) {
        	return mUserMarker;
        }
        else {  // check it
        	int i;
            for ( i = 0; (i < mFrdMarkerList.size()); i++) {
            	if ((mFrdMarkerList.get(i) != null) && (mFrdMarkerList.get(i).getUser() == user))
                    return mFrdMarkerList.get(i);
            }        
        }

        return null;
    }
    
    /**
     * Same identity search over meetup markers; unlike getMarker it does not reject a null user up
     * front.
     */
    public LnGMapUser getDestMarker(LnFBUser user)
    {
        if ((mUserDestMarker != null) && (mUserDestMarker.getUser() == user)) {
        	return mUserDestMarker;
        }
        else {  // check it
        	int i;
            for ( i = 0; (i < mFrdDestMarkerList.size()); i++) {
            	if ((mFrdDestMarkerList.get(i) != null) && (mFrdDestMarkerList.get(i).getUser() == user))
                	return mFrdDestMarkerList.get(i);
            }        
        }

        return null;
    }

    public void setRouteEnabled(boolean enableRoute) {
        mEnableRoute = enableRoute;
    }

    public boolean getRouteEnabled()
    {
    	return mEnableRoute;
    }

    /**
     * Hides the meetup marker of the previous target before recording the new pair. Since
     * onLongPress passes the user twice, the user's meetup marker stays hidden until
     * updateDestMarkerPosition shows it again.
     */
    public void setDestRoute(LnFBUser from, LnFBUser to)
    {
        LnGMapUser marker = getDestMarker(mRouteToUser);
        if (marker != null) {
        	marker.setVisible(false);
        }
                
        mRouteFromUser = from;
        mRouteToUser = to;
        mCancelMarkerAnim = true;
    }

	@Override
	public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();		
		// Returning false also lets the map run its default marker-click behaviour.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
        Log.d("expert", "onPressed z=" + mGmap.getCameraPosition().zoom);
        mLastTouchZoomFactor = mGmap.getCameraPosition().zoom;
		// GestureDetector delivers the rest of the gesture only when onDown returns true.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        return false;
    }

	@Override
	public void onLongPress(MotionEvent e) {
    	 	// A zoom change of 0.1 or more since touch-down counts as a pinch and is ignored. For
    	 	// example, down at 12.0 and long press at 12.05 is accepted, while 12.3 is not.
    	 	Log.d("expert", "onLongPress z=" + mGmap.getCameraPosition().zoom);
    	 	
    	 	// if it's not a pinch, put up a meetup point at the pressed position
    	 	if (Math.abs(mGmap.getCameraPosition().zoom - mLastTouchZoomFactor) >= 0.1) return;
    	 	{
    	 		if (mDBAccess.getFBUser() == null) return;
    	 		
    	 		mDestMarkerPos.x = (int)e.getX();
    	 		mDestMarkerPos.y = (int)e.getY();
    	 		
    	 		// The press position becomes the user's meetup point through the current
    	 		// projection.
    	 		mDBAccess.getFBUser().setMeetUpPoint(convertScreenPos2LatLng(mDestMarkerPos.x, mDestMarkerPos.y));
        	 				 		
    	 		setRouteEnabled(true); 
        	 	setDestRoute(mDBAccess.getFBUser(), mDBAccess.getFBUser());
    	 		

                // The projection is read again, giving the same coordinate as the meetup point
                // unless the camera moved in between.
                Projection proj = mGmap.getProjection();
                Point destMarkerPoint = new Point (mDestMarkerPos.x, mDestMarkerPos.y);
                LatLng coord = proj.fromScreenLocation(destMarkerPoint);
                
                mUserDestMarker.setPosition(coord);
    	 	}
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Any scroll drops the camera owner, so updateCameraView stops following until a new owner
		// is set.
		setCameraViewOwner(null);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onProfilePictureChanged(LnFBUser lnFBUser) {
		LnGMapUser lnGMapUser = getMarker(lnFBUser);
		if (lnGMapUser != null) {
			lnGMapUser.setProfileMarkerIcon(lnFBUser.getProfilePicture());
		}		
	}

	@Override
	public void onUserRemoved(LnFBUser lnFBUser) {
		LnGMapUser lnGMapUser = getMarker(lnFBUser);
		if (lnGMapUser != null) {
			// destroy this user from the map
			lnGMapUser.removeMarker();
		}
	}

	@Override
	public void onUserAdded(LnFBUser lnFBUser) {
		LnGMapUser lnGMapUser = getMarker(lnFBUser);
		if (lnGMapUser == null) {
            LnGMapUser gmapUser = new LnGMapUser( mActivity, lnFBUser, mGmap );
            
            gmapUser.setProfileMarkerIcon(mBlankProfilePic);
            mFrdMarkerList.add(gmapUser);
		}
		
	}

	@Override
	public boolean onMyLocationButtonClick() {
        // Makes the user the camera owner. Returning false keeps the map's default move to the
        // current location.
        setCameraViewOwner(mDBAccess.getFBUser());
		return false;
	}
}
