/*
 * Hosts the main map screen. It ties a Facebook login session, a friend list and Google Play
 * location updates to the database-access object and a map wrapper. Setup is two-stage: onCreate
 * starts the refresh timer and the map fragment, then onGMapInitCompeleted builds preferences, the
 * event handler, database access, the stored contact list, LnGMap, the location client and the
 * widgets. Most later methods dereference mDbAccess, mLnGMap or the buttons, so they rely on that
 * second stage having run. Timer ticks, database status and location failures become Message
 * objects through sendUIEvent. Picking friends replaces the stored list, rebuilds the list view
 * and markers, downloads 64x64 profile pictures and saves the IDs to shared preferences.
 */
package com.dorvalia.expertseeker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.LoginButton;
import com.facebook.widget.PickerFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
																GooglePlayServicesClient.OnConnectionFailedListener,
																LocationListener,
																LnDataBaseAccessActionListener
{
	/**
	 * Survives recreation: onSaveInstanceState writes its name under PENDING_ACTION_BUNDLE_KEY,
	 * onCreate reads it back, and handlePendingAction resets it to NONE.
	 */
	public enum PendingAction {
	    NONE,
	    POST_PHOTO,
	    POST_STATUS_UPDATE
	}
	
	/**
	 * Event codes that sendUIEvent puts in Message.arg1. The timer sends SERVER_LOCATION,
	 * onDBStatusChanged sends CONNECTION_OK, APP_REQ, CONNECTION_ERROR_MESSAGE and USER_NOT_LOGIN,
	 * and the GPS failure paths send GPS_DISCONNECTED_REQ. USER_LOGIN carries 1 in arg2 for login
	 * and 0 for logout.
	 */
	public final static int LN_UPDATE_SERVER_LOCATION 		= 0x00000000;
	public final static int LN_UPDATE_CONNECTION_OK 		= 0x00000001;
	public final static int LN_UPDATE_CONNECTION_ERROR_MESSAGE = 0x00000002;
	public final static int LN_UPDATE_USER_NOT_LOGIN 		= 0x00000003;
	public final static int LN_UPDATE_APP_REQ 				= 0x00000004;
	public final static int LN_UPDATE_GPS_DISCONNECTED_REQ 	= 0x00000005;
	public final static int LN_UPDATE_USER_LOGIN 			= 0x00000006;
	
	private final String PENDING_ACTION_BUNDLE_KEY = "com.dorvalia.expertseeker:PendingAction";
	/**
	 * SharedPreferences file read by loadMonitorList and written by saveMonitorList, with keys
	 * user_fb_id, user_fb_name and the numbered pairs fb_frd_id_N and fb_frd_name_N.
	 */
	public static final String CONTACT_LIST = "ExpertSeekerContactList" ;
	
	// Handle Data Base Access Thread Request
	private LnDataBaseAccess			mDbAccess;
	
	/**
	 * Null until initUIEventHander runs; sendUIEvent waits for it to become non-null.
	 */
	private HomeActivityEventHandler 	mHandle;
	private PendingAction 				pendingAction = PendingAction.NONE;
	private boolean 					canPresentShareDialog;
	/**
	 * Created once in initGMap and cancelled and cleared in onDestroy, which stops the periodic
	 * SERVER_LOCATION events.
	 */
	private Timer 						mGMapLooptimer;
	private GoogleMap 					mGMap;
	private LnGMap 						mLnGMap;
	private LnPreferenceSetting			mPrefSetting;
	/**
	 * Set true only after onConnected has obtained a last location and requested updates;
	 * onConnectionFailed, onDisconnected and the onConnected fallback set it false.
	 */
	private boolean						mEnableLocationDevice;
	
	// For GPS
	private LocationClient mLocationClient;
	
	// Resource
	private Bitmap						mBlankProfilePic;
	
	// UI Component for List View
	private ListView					mListView;
	private ImageButton					mSettingButton;
	private ImageButton					mShowFriendListButton;
	
	
	private FragmentManager mFragmentMgr;
	private ViewGroup controlsContainer;
	private FriendPickerFragment mFrdPickerFragment;
	private LoginButton loginButton;
	private ImageButton pickFriendsButton;
	private UiLifecycleHelper uiHelper;
	private CustomListViewAdapter mCustomListViewAdapter;
	private ImageButton gmapRouteButton;
	private ImageButton gmapSwitchButton;
	private ImageButton gmapPinPointButton;
	private GraphPlace place;
	
    private AdView mAdView;
	
	/**
	 * Selects the branch taken in updateUIState.
	 */
	public enum LN_UISTATE {
	    LN_USER_INFO_CHANGED,
	    LN_SESSSION_STATE_CHANGED,
	    LN_LOCATON_UPDATED,
	}
	
	public LnDataBaseAccess getDataBaseAccess()
	{
		return mDbAccess;
	}
	
	public LnPreferenceSetting getPreferenceSetting()
	{
		return mPrefSetting;
	}
	
	public boolean getLocationDeviceEn()
	{
		return mEnableLocationDevice;
	}
	
	/**
	 * Packs the event into a Message: arg1 holds the event ID, arg2 the argument and obj the
	 * payload. If the handler does not exist yet, the calling thread sleeps in 500 ms steps until
	 * initUIEventHander sets it. The timer thread from initGMap, which starts before map setup,
	 * can therefore be held here. An interrupt is printed and the wait continues.
	 */
	public void sendUIEvent(int eventID, int arg, Object param)
	{
		while(mHandle == null)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				System.out.println(e);
			}
		}
		
		Message m = new Message();
		m.arg1  = eventID;
		m.arg2 = arg;
		m.obj = param;
		
		mHandle.sendMessage(m);
	}
	
	/**
	 * Called by onGMapInitCompeleted before initDBConnection, so database callbacks that reach
	 * sendUIEvent find a handler.
	 */
	public void initUIEventHander()
	{
		mHandle = new HomeActivityEventHandler(this);
	}
	
	/**
	 * The first call only creates the client, with this activity as the connection callback and
	 * the failure listener; onResume connects it if it is not connected. Later calls come from the
	 * failure paths and restart the existing client with disconnect then connect, which leads back
	 * to onConnected or onConnectionFailed.
	 */
	public void connectGPS()
	{
		if(mLocationClient == null)
		{
			mLocationClient = new LocationClient(this, this, this);
		}
		else 
		{
			mLocationClient.disconnect();
			mLocationClient.connect();
		}
			
	}
	
	/**
	 * The access object is built and registered once, so onDBStatusChanged gets its events. The
	 * SendDBMessage(1, 0, null) request runs on every call, including repeat calls.
	 */
	public void initDBConnection()
	{
		
		if(mDbAccess == null)
		{
			mDbAccess = new LnDataBaseAccess(this);
			mDbAccess.registerDataBaseActionListener(this);
			System.out.println("Create DataBase Thread~~~~~~~~~~~~~~~~~");
		}
		
		getDataBaseAccess().SendDBMessage(1, 0, null);
	}
	
	/**
	 * Asks PackageManager for the Maps application's package; NameNotFoundException is read as not
	 * installed.
	 */
	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * schedule(task, 0, 300) runs the first tick at once and each next tick 300 ms after the last
	 * one, posting LN_UPDATE_SERVER_LOCATION each time. The null check keeps a second call from
	 * starting a second timer.
	 */
	public void initGMap()
	{
		if(mGMapLooptimer == null)
		{
			// Refresh each 300ms
			int loop_period = 300;
			mGMapLooptimer = new Timer();
			mGMapLooptimer.schedule(new TimerTask() 
			{
	            @Override
	            public void run() 
	            {
	            	sendUIEvent(LN_UPDATE_SERVER_LOCATION, 0, null);
	            }
			}, 0, loop_period);
		}
		

        FragmentManager fmanager = getSupportFragmentManager();
        if (fmanager != null) 
        {
            LnGMapFragment mapFragment =(LnGMapFragment) fmanager.findFragmentById( R.id.map );
            // If the fragment manager already restored a map fragment, only the listener is
            // re-registered; otherwise a new LnGMapFragment is added in R.id.map.
            if (mapFragment == null) 
            {
       		 	mapFragment = new LnGMapFragment();
       		 	mapFragment.registerMapListener(this);
	    		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	    		fragmentTransaction.add(R.id.map , mapFragment);
	    		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	    		fragmentTransaction.commit();
            }
            else
            {
            	 mapFragment.registerMapListener(this);
            }
        }
	}
	
	/**
	 * Creates the preference wrapper and decodes the blank profile drawable. A bitmap that is not
	 * 64x64 is scaled without filtering, so 128x96 becomes 64x64. If scaling returns null, the
	 * unscaled bitmap is kept.
	 */
	public void initResource()
	{
		mPrefSetting = new LnPreferenceSetting(this);
		
		//Init Image related Resource.
		Bitmap profileBmp = BitmapFactory.decodeResource(getResources(),
													   R.drawable.blank_profile_picture);
		if(profileBmp != null)
		{
			mBlankProfilePic = profileBmp;
			
			if(profileBmp.getHeight() != 64 || profileBmp.getWidth() != 64)
			{ 
				Bitmap scaledBMP = Bitmap.createScaledBitmap(profileBmp, 64, 64, false);
				if(scaledBMP != null)
					mBlankProfilePic = scaledBMP;
			}
		}
	}
	
	/**
	 * Only friend entries are removed here; the user entry is left for setUserInfo to overwrite.
	 */
	public void clearAllFBUserData()
	{
		mDbAccess.removeAllFBFriends();
	}
	
	/**
	 * A null or empty selection adds nothing. Each chosen user is added by ID and name and gets
	 * the placeholder picture until processResponse stores the downloaded one.
	 */
	public void setFriendProfile(List<GraphUser> selection)
	{
		if(selection != null && selection.size() > 0)
		{
			for (int i = 0; i < selection.size(); i++) 
			{
	            GraphUser graphuser = selection.get(i);
	            mDbAccess.addFBFriend(graphuser.getId(), graphuser.getName());
	            mDbAccess.setFriendProfilePicture(graphuser.getId(), mBlankProfilePic);
			}
		}	
	}
	
	/**
	 * Queues one asynchronous request for the user and one per friend. The results arrive later
	 * and in any order through processResponse.
	 */
	public void downloadProfilePictures()
	{
		if(mDbAccess != null)
		{
			// Download User's profile picture
			sendImageRequest(mDbAccess.getUserFBId());
			
			//Download user's friend's profile picture
			ArrayList<LnFBUser> frdList = mDbAccess.getFBFriendList();
	
			for(int i = 0; i < frdList.size(); i++)
			{
				LnFBUser frd = frdList.get(i);
				sendImageRequest(frd.getFBUserID());
			}
		}
	}
	
    /**
     * Popping the picker empties the back stack, so the back-stack listener shows the controls
     * again. The friend set is then replaced wholesale, not merged, before the list items and
     * markers are rebuilt from the database.
     */
    private void onFriendPickerDone(FriendPickerFragment fragment)  
    {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();

        List<GraphUser> selection = fragment.getSelection();
        clearAllFBUserData();
        setFriendProfile(selection);
        buildListView();
        mLnGMap.buildMarkers();
        
        // Must be Last One. Since All user must be updated into DB first.
        downloadProfilePictures();
        // The list is shown and the new selection saved to preferences right away, without waiting
        // for the pictures.
        mListView.setVisibility(View.VISIBLE);
        saveMonitorList();
    } 
    
    /**
     * Fills the adapter's list with the current user at index 0 and the friends after it in
     * database order. The click handler in initListView relies on this: position 0 is the user and
     * position p is friend p-1.
     */
    public void buildListView()
    {
    	mListViewItemList.clear();
    	mListViewItemList.add(mDbAccess.getFBUser());
    	
    	ArrayList<LnFBUser> frdList = mDbAccess.getFBFriendList();
    	
    	for(int i = 0; i < frdList.size(); i++)
    	{
    		mListViewItemList.add(frdList.get(i));
    	}
    }
    /**
     * The same list object is passed to CustomListViewAdapter in initListView, so buildListView
     * changes this list in place instead of replacing it.
     */
    private ArrayList<LnFBUser> mListViewItemList = new ArrayList<LnFBUser>();
    
    public LnGMap getLnGmap()
    {
    	return mLnGMap;
    }
    
    /**
     * The list starts hidden. onClickFriendList toggles it, onFriendPickerDone shows it, and a
     * logged-out updateUI hides it.
     */
    public void initListView()
    {
    	mListView = (ListView)findViewById(R.id.list_view);
        if(mListView != null)
        {
        	mListView.setVisibility(View.GONE);
        	mCustomListViewAdapter = new CustomListViewAdapter(this, 
        													   R.layout.list_item, 
        													   this, 
        													   mListViewItemList);
        	mListView.setAdapter(mCustomListViewAdapter);
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        	{

        	    @Override
        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	    {
        	    	// Clicking the user's own row centres the camera on the user and routes from
        	    	// the user to the same user.
        	    	if( position == 0)
        	    	{
        	    		if(mLnGMap != null)
        	    		{
                	    	LnFBUser user = mDbAccess.getFBUser();
                	    	mLnGMap.setCameraViewOwner(user);
        	    			mLnGMap.setRouteEnabled(true);
                	    	mLnGMap.setDestRoute(user, user);
        	    		}
        	    	}
        	    	else 
        	    	{
        	    		// Maps the row to a friend index, so row 3 becomes friend 2.
        	    		int frd_index = position -1;
        	    		LnFBUser friend = mDbAccess.getFriendByIndex(frd_index);
        	    		
        	    		// Only working when the friend is Connected to Server
        	    		if(mLnGMap != null)
        	    		{
        	    			// A friend who is not connected is ignored, and the camera and route
        	    			// stay as they were.
        	    			if(friend.isConnected())
        	    			{
        	    				mLnGMap.setCameraViewOwner(friend);
        	    				mLnGMap.setRouteEnabled(true);
        	    				mLnGMap.setDestRoute(friend, friend);
        	    			}
        	    		}
        	    	}
        	    }
        	});
        }
    }
	
    /**
     * The login callback, picker button, route-clear button and settings button are wired here.
     * All of them use mDbAccess and mLnGMap, which onGMapInitCompeleted creates before calling
     * this.
     */
    public void initUIComponent()
    {
        // Bring Ad Component
        mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();  
        mAdView.loadAd(adRequest);
        
        
        mShowFriendListButton = (ImageButton) this.findViewById(R.id.friendListButton);
        
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Each time user info is fetched, the UI state is updated first and any pending action
        // handled after.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) 
            {
                updateUIState(LN_UISTATE.LN_USER_INFO_CHANGED, user);
                handlePendingAction();
            }
        });
        
        mFrdPickerFragment = new FriendPickerFragment();
        pickFriendsButton = (ImageButton) this.findViewById(R.id.pickFriendsButton);
        pickFriendsButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                onClickPickFriends();
            }
        });
        
        gmapRouteButton = (ImageButton) this.findViewById(R.id.gmapRouteButton);
        gmapRouteButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	// Clears the user's meet-up point and sets a null destination; it does nothing
            	// until the map wrapper and the user both exist.
            	if(mLnGMap != null && mDbAccess.getFBUser() != null)
            	{
            		mDbAccess.getFBUser().removeMeetUpPoint();
            		mLnGMap.setDestRoute(mDbAccess.getFBUser(), null);
            	}
            }
        });
        
        mSettingButton = (ImageButton) this.findViewById(R.id.settingButton);
        mSettingButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
            	Intent intent = new Intent(HomeActivity.this, LnPreferenceActivity.class);
            	HomeActivity.this.startActivity(intent);
            }
        });
        
        controlsContainer = (ViewGroup) findViewById(R.id.main_ui_container);
        mFragmentMgr = getSupportFragmentManager();
        Fragment fragment = mFragmentMgr.findFragmentById(R.id.fragment_container);
        // A fragment still in fragment_container after recreation keeps the main controls hidden.
        // A restored FriendPickerFragment also gets its done listener attached again, because the
        // one set in onClickPickFriends was attached to the earlier activity.
        if (fragment != null) 
        {
            // we are displaying some fragment, re-bind to it and hide controls.
            controlsContainer.setVisibility(View.GONE);
            
            if (fragment instanceof FriendPickerFragment)
                setFriendPickerListeners((FriendPickerFragment) fragment);
        }

        // Listen for changes in the back stack so we know if a fragment got popped off because the user clicked the back button.
        mFragmentMgr.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged ()
            {
                // Only a fully empty back stack shows the controls again, reversing the hide in
                // showPickerFragment.
                if (mFragmentMgr.getBackStackEntryCount() == 0)
                    controlsContainer.setVisibility(View.VISIBLE);
            }
        });

        // Can we present the share dialog for regular links?
        canPresentShareDialog = FacebookDialog.canPresentShareDialog(this, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
    }
    
	/**
	 * Runs its body only once: it needs a non-null map and no map state yet, and any later call
	 * just logs a skip. initResource comes first because loadMonitorList gives friends
	 * mBlankProfilePic. initDBConnection must come before loadMonitorList, which does nothing when
	 * database access is null. buildMarkers then sees the restored friends.
	 */
	public void onGMapInitCompeleted(GoogleMap gMap)
	{
		if(gMap != null && mGMap == null && mLnGMap == null)
		{
			initResource();
			initUIEventHander();
			initDBConnection();
			
			loadMonitorList();
			mLnGMap = new LnGMap(this, gMap);
			mLnGMap.buildMarkers();
			mGMap = gMap;
			connectGPS();
			initUIComponent();
			initListView();
			
			Log.d("expert", "onGMapInitCompeleted");
		}
		else 
		{
			Log.d("expert", "onGMapInitCompeleted Skip already inited");
		}
	}

    /**
     * getMap can return null while the map is not ready. In that case nothing is set up, and the
     * next onResume tries again.
     */
    private void setUpMapIfNeeded()
    {
    	if (mGMap == null)
    	{
    		 GoogleMap gMap = ((SupportMapFragment) getSupportFragmentManager().
    	        		 									findFragmentById(R.id.map)).getMap();
    		 if (gMap != null)
    		 {
    			 onGMapInitCompeleted(gMap);
    		 }
    	}
    }
	
	/**
	 * Opens the store page for the Maps application and then finishes this activity, because
	 * onCreate skipped the map and login setup when Maps was missing.
	 */
	public DialogInterface.OnClickListener getGoogleMapsListener()
	{
	    return new DialogInterface.OnClickListener()
	    {
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, 
		    							   Uri.parse("market://details?id=com.google.android.apps.maps"));
		        HomeActivity.this.startActivity(intent);
		        HomeActivity.this.finish();
		    }
	    };
	}
	
    @Override
    public void onStart() 
    {
    	Log.d("expert", "FB Main onStart() Start");
        super.onStart();
        Log.d("expert", "FB Main onStart() End");
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("expert", "FB Main onCreated() Start");
	    setContentView(R.layout.main);

 		// With Maps missing, the dialog cannot be cancelled and nothing else is set up, so
 		// uiHelper stays null; that is why the lifecycle methods check it.
 		if(!isGoogleMapsInstalled())
 		{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage( "Missing Google Map" );
            builder.setCancelable(false);
            builder.setPositiveButton("Install", getGoogleMapsListener());
            AlertDialog dialog = builder.create();
            dialog.show();
 		}
 		else
 		{
 			initGMap();
 			// callback is an instance field initialised before onCreate runs, so the helper gets a
 			// non-null status callback.
 			uiHelper = new UiLifecycleHelper(this, callback);
			uiHelper.onCreate(savedInstanceState);

			if (savedInstanceState != null) 
			{
	            // onSaveInstanceState wrote this string with name(), so valueOf maps it back to
	            // the same constant.
	            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
	            pendingAction = PendingAction.valueOf(name);
	        }

 			setUpMapIfNeeded();
 		}
	    
	    Log.d("expert", "FB Main onCreated() End");
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean	iAmDone = false;
    	// Only the first back-key event, with repeat count 0, opens the quit dialog and is
    	// consumed; repeats and other keys go to the default handling.
    	if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
    	{
    		createQuitConfirmDialog();
    		iAmDone = true;
    	}
    	else
    	{
    		iAmDone = super.onKeyDown(keyCode, event);
    	}
    	
    	return iAmDone;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        // Returning false means no options menu is shown.
        return false;
	}
	
	@Override
	protected void onResume() 
	{
		Log.d("expert", "FB Main onResume() Start");
		super.onResume();
		if(mAdView != null)
			mAdView.resume();
		
 		// This must run before the location check below: a client created by map setup during this
 		// call gets connected in the same onResume.
 		setUpMapIfNeeded();
 		
		if (uiHelper != null) 
	        uiHelper.onResume();
		if(mLocationClient != null)
		{
			if(!mLocationClient.isConnected())
				mLocationClient.connect();
		}
		
		if(mPrefSetting !=null)
		{
			// Reloads preferences on every resume, which includes coming back from
			// LnPreferenceActivity opened by the settings button.
			mPrefSetting.updatePreference();
		}
	    
	    Log.d("expert", "FB Main onResume() End");
	}

	@Override
    public void onStop() 
	{
    	Log.d("expert", "FB Main onStop() Start");
        super.onStop();
        Log.d("expert", "FB Main onStop() End");
    }
	
	
	@Override
	public void onPause() 
	{
		Log.d("expert", "FB Main onPause() Start");
		
		// The ad and the Facebook helper are paused before super.onPause, the reverse of the order
		// in onResume.
		if(mAdView != null)
			mAdView.pause();
		
		if (uiHelper != null) 
	        uiHelper.onPause();
		
	    super.onPause();
	    
	    Log.d("expert", "FB Main onPause() End");
	}
	
    @Override
	public void onDestroy()
	{
		Log.d("expert", "FB Main onDestory() Start");

		if (uiHelper != null) 
	        uiHelper.onDestroy();
		
		if(mAdView != null)
		{
			try
			{
				mAdView.destroy();
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
		}
		
		if(mLocationClient != null)
			mLocationClient.disconnect();

		// Cancelling the timer stops the periodic sendUIEvent calls; clearing the field lets
		// initGMap create a new timer.
		if(mGMapLooptimer != null)
		{
			mGMapLooptimer.cancel();
			mGMapLooptimer = null;
		}
	    super.onDestroy();
	    
	    try
		{
			Thread.sleep(1000);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	    
	    Log.d("expert", "FB Main onDestory() End");
	}
	
    /**
     * Clears the friends, restores the user if an ID was saved, then reads fb_frd_id_0,
     * fb_frd_id_1 and so on until the first missing ID. With IDs saved at 0, 1 and 2, the loop
     * reads indices 0 to 3, adds three friends, and stops at 3. Friends saved after a missing
     * index are not loaded.
     */
    public void loadMonitorList()
    {
    	LnDataBaseAccess dbAccess = getDataBaseAccess();
    	
		if (dbAccess != null)
		{
	    	clearAllFBUserData();
	    	
	    	SharedPreferences settings = getSharedPreferences(CONTACT_LIST, MODE_PRIVATE);
	    	String userFbID = settings.getString("user_fb_id", null);
	    	String userFbName = settings.getString("user_fb_name", null);
	    	
	    	if(userFbID != null)
	    	{
	    		dbAccess.setUserInfo(userFbID, userFbName);
	    		System.out.println("Load userFbID = " + userFbID);
	    	}
	    	
	    	boolean isQuit = false;
	    	int i = 0;
	    	while(!isQuit)
	    	{
	    		String frdID = settings.getString("fb_frd_id_" + i, null);
	    		String frdName = settings.getString("fb_frd_name_" + i, null);
	    		
	    		if(frdID != null)
	    		{
	        		dbAccess.addFBFriend(frdID, frdName);
	        		// Restored friends get the placeholder until downloadProfilePictures fetches
	        		// their real pictures.
	        		dbAccess.setFriendProfilePicture(frdID, mBlankProfilePic);
	    		}
	    		else 
	    		{
	    			isQuit = true;
				}
	    		
	    		System.out.println("fb_frd_id_" + i +" = " + frdID + " name=" + frdName);
	    		
	    		i++;
	    	}
	    	buildListView();
    	}
    }
    
    /**
     * Writes nothing unless the user's ID is known. Friends are written at indices 0 to size-1.
     * Putting null at index size removes that key, which marks the end for loadMonitorList.
     * Shrinking from five friends to two removes index 2, so entries 3 and 4 stay but are never
     * read.
     */
    public void saveMonitorList()
    {
    	LnDataBaseAccess dbAccess = getDataBaseAccess();
    	
		if (dbAccess != null)
		{
	    	SharedPreferences settings = getSharedPreferences(CONTACT_LIST, MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();


	    	
	    	if(dbAccess.getUserFBId() != null)
	    	{
	    		LnFBUser usr = dbAccess.getFBUser();
	    		editor.putString("user_fb_id", usr.getFBUserID());
	    		editor.putString("user_fb_name", usr.getUserName());
	    		
	    		ArrayList<LnFBUser> frdList = dbAccess.getFBFriendList();
	    		for(int i = 0; i < frdList.size(); i++)
	    		{
	    			String frd_id = frdList.get(i).getFBUserID();
	    			if(frd_id != null)
	    			{
	    				editor.putString("fb_frd_id_" + i, frd_id);
	    			}
	    			
	    			String frd_name = frdList.get(i).getUserName();
	    			if(frd_name != null)
	    			{
	    				editor.putString("fb_frd_name_" + i, frd_name);
	    			}
	    			
	    			System.out.println("Save ---->fb_frd_id =" + frd_id);
	    		}
	    		editor.putString("fb_frd_id_" + frdList.size(), null);
	    		editor.putString("fb_frd_name_" + frdList.size(), null);
	    		// commit writes synchronously, so the list is on disk before this method returns.
	    		editor.commit();
	    	}
		}
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		System.out.println("===>FB Main onSaveInstanceState() Start");
		super.onSaveInstanceState(outState);

        if (uiHelper != null) 
        	uiHelper.onSaveInstanceState(outState);

        // Stored after the helper's state so onCreate can read it back under the same key.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		System.out.println("===>FB Main onRestoreInstanceState() Start");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (uiHelper != null) 
			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	/**
	 * Sends every session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() 
	{
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChange(session, state, exception);
        }
    };
	
    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
        // A cancelled or refused permission while an action is pending shows a notice and drops
        // that action. A token update runs the pending action instead. In every case the state is
        // then passed on to update the login button.
        if (pendingAction != PendingAction.NONE
                && (exception instanceof FacebookOperationCanceledException
                || exception instanceof FacebookAuthorizationException)) 
        {
            new AlertDialog.Builder(HomeActivity.this)
                .setTitle(R.string.cancelled)
                .setMessage(R.string.permission_not_granted)
                .setPositiveButton(R.string.ok, null)
                .show();
            pendingAction = PendingAction.NONE;
        } 
        else if (state == SessionState.OPENED_TOKEN_UPDATED)
        {
            handlePendingAction();
        }
        
        updateUIState(LN_UISTATE.LN_SESSSION_STATE_CHANGED, state);
    }
	
    /**
     * Only logs the outcome of a share dialog and changes no state.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("HelloFacebook", "Success!");
        }
    };
	
    
    //----------------------------------------------------------
    // Update UI CallBack
    public void updateUIState(LN_UISTATE uiState, Object param)
    {
    	// For LN_USER_INFO_CHANGED, login is judged by the active session being open, not by
    	// param. A login is applied only if the current user is not yet connected, so repeated
    	// info callbacks do not resend the login event. A logout is acted on only if the user is
    	// connected.
    	switch(uiState)
    	{
    		case LN_USER_INFO_CHANGED:
    		{
                boolean isLogin = false;
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened())
                {
                	isLogin = true;
                }
                
                // Timestamp in year-month-day hours:minutes:seconds form, 24-hour, used for the
                // login and logout times.
                String datetime = DateFormat.format("yyyy-MM-dd HH:mm:ss", new java.util.Date()).toString();
                LnFBUser currentUser = mDbAccess.getFBUser();  
                if(isLogin)
                {
                	// User Login
                	if(param != null)
                	{
                		GraphUser user = (GraphUser)param;
                        if(isLogin && user != null && (currentUser.isConnected() == false))
                        {
                        	mDbAccess.setUserInfo(user.getId(), user.getName());

                        	currentUser.setLoginTime(datetime);
                        	// Sends LN_UPDATE_USER_LOGIN with arg 1 and the new ID, then rebuilds
                        	// the markers and fetches pictures for the user that was just set.
                        	sendUIEvent(LN_UPDATE_USER_LOGIN, 1, String.valueOf(mDbAccess.getUserFBId()));
                    		mLnGMap.buildMarkers();
                   		 	downloadProfilePictures();
                        }
                		
                	}
                }
                else if(currentUser.isConnected())
                {
                	// User Logout
            		sendUIEvent(LN_UPDATE_USER_LOGIN, 0, String.valueOf(mDbAccess.getUserFBId()));
                	mDbAccess.setUserInfo("DefaultUser", "DefaultUser");
                	mDbAccess.setUserProfilePicture("DefaultUser", mBlankProfilePic);
                	currentUser.setLogoutTime(datetime);
                	mLnGMap.removeMarkers();
                	mLnGMap.setDestRoute(mDbAccess.getFBUser(), null);
                }

               	updateUI();
               	break;
    		}
    		case LN_SESSSION_STATE_CHANGED:
    		{
    			// The login button cannot be clicked while the session is OPENING and becomes
    			// clickable again in every other state.
    			SessionState state =(SessionState) param;
    			if(loginButton != null)
    			{
    				if(state == SessionState.OPENING)
    	    		{
    					loginButton.setClickable(false);
    	    		}
    				else
    				{
    					loginButton.setClickable(true);
    				}
    			}
    			
                Log.d("expert", "LN_SESSSION_STATE_CHANGED = " + state);
                
    			break;
    		}
    		
    		case LN_LOCATON_UPDATED:
    		{
    			updateUI();
    			break;
    		}
    	}
    }
    
	/**
	 * Session open means the friend picker and friend list buttons are enabled with their on
	 * icons. Otherwise both are disabled with their off icons and the list is hidden. Icons are
	 * found by name with getIdentifier, so a renamed drawable breaks this lookup.
	 */
	private void updateUI() 
	{
	    Session session = Session.getActiveSession();
	    boolean enableButtons = (session != null && session.isOpened());
	        
	    if(enableButtons)
	    {
	    	pickFriendsButton.setEnabled(true);
	    	Drawable drawable = getResources().getDrawable(
	    												   getResources().getIdentifier(
	    														         "fbfriend_add_enable_icon", 
	    														         "drawable", 
	    														         getPackageName()));
	    	pickFriendsButton.setImageDrawable(drawable);
	    	
	    	mShowFriendListButton.setEnabled(true);
	    	drawable = getResources().getDrawable(
	    												   getResources().getIdentifier(
	    														         "friend_list_on_icon", 
	    														         "drawable", 
	    														         getPackageName()));
	    	mShowFriendListButton.setImageDrawable(drawable);
	    }
	    else
	    {
	    	pickFriendsButton.setEnabled(false);
	    	Drawable drawable = getResources().getDrawable(
	    												   getResources().getIdentifier(
	    														         "fbfriend_add_disable_icon", 
	    														         "drawable", 
	    														         getPackageName()));
	    	pickFriendsButton.setImageDrawable(drawable);
	    	
	    	mShowFriendListButton.setEnabled(false);
	    	drawable = getResources().getDrawable(
	    												   getResources().getIdentifier(
	    														         "friend_list_off_icon", 
	    														         "drawable", 
	    														         getPackageName()));
	    	mShowFriendListButton.setImageDrawable(drawable);
	    	if(mListView != null)
	    	{
	    		mListView.setVisibility(View.GONE);
	    	}
	    }
	    
        // Redraws the list rows in both branches so they show the latest login and location state.
        if(mListView != null)
        {
        	mListView.invalidate();
        	mListView.invalidateViews();
        }
	}
	
    private void handlePendingAction() 
    {
        // Clears the field before dispatching, so each pending action is handled at most once even
        // if this method is called again.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) 
        {
	        case NONE:
	        {
	        	break;
	        }
	        case POST_PHOTO:
	        {
	        	break;
	        }
	        case POST_STATUS_UPDATE:
	        {
	        	break;
	        }
        }
   }
    
	private void showPickerFragment(PickerFragment<?> fragment) 
	{
        // Loading errors are shown as a short toast with the exception message and do not close
        // the picker.
        fragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> pickerFragment, FacebookException error) 
            {
                String text = getString(R.string.exception, error.getMessage());
                Toast toast = Toast.makeText(HomeActivity.this, text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // addToBackStack lets Back pop the picker; the back-stack listener then shows the controls
        // again.
        fm.beginTransaction()
        	.replace(R.id.fragment_container, fragment)
        	.addToBackStack(null)
        	.commit();

        controlsContainer.setVisibility(View.GONE);

        // We want the fragment fully created so we can use it immediately.
        fm.executePendingTransactions();
        fragment.loadData(false);
    }
	
	public void onClickFriendList(View v)
	{
	    if(mListView != null)
	    {
		    // Toggles only between GONE and VISIBLE; a list that is INVISIBLE is left as it is.
		    if(mListView.getVisibility() == View.GONE)
		    	mListView.setVisibility(View.VISIBLE);
		    else if(mListView.getVisibility() == View.VISIBLE)
		    	mListView.setVisibility(View.GONE);
		    
		    mListView.invalidate();
	        mListView.invalidateViews();
	    }
	}
	
    private void onClickPickFriends() 
    {
    	FriendPickerFragment fragment = new FriendPickerFragment();
    	// The picker opens with the current friends already selected, by their IDs.
    	ArrayList<LnFBUser> fbFrdList = getDataBaseAccess().getFBFriendList();
    	ArrayList<String> fbFrdListID = new ArrayList<String>();
    	
    	for(int i = 0; i < fbFrdList.size(); i++)
    	{
    		fbFrdListID.add(fbFrdList.get(i).getFBUserID());
    	}
    	
    	fragment.setSelectionByIds(fbFrdListID);
        setFriendPickerListeners(fragment);
        showPickerFragment(fragment);
    }
	
    /**
     * Responses with an error or no bitmap are dropped, and the placeholder stays. A bitmap that
     * is not 64x64 is scaled, keeping the original if scaling returns null.
     */
    private void processResponse(ImageResponse response)
    {
    	if( response != null)
    	{
    		Bitmap responseImage = response.getBitmap();
    		
    		Exception error = response.getError();
    		if((error == null) && (responseImage != null))
    		{
    			// Resize Bitmap
    			if(responseImage.getHeight() != 64 || responseImage.getWidth() != 64)
    			{ 
    				Bitmap scaledBMP = Bitmap.createScaledBitmap(responseImage, 64, 64, false);
    				if(scaledBMP != null)
    				{
    					responseImage = scaledBMP;
    				}
    			}
    			
    			// The profile id is the fourth path token of the picture URL
    			String tokens[] = response.getRequest().getImageUri().toString().split("/");
    			
    			if(tokens.length > 3)
    			{
    				// The ID is first offered as the user's. If that reports no match it is tried
    				// as a friend; a user match is also passed to the friend setter.
    				if(!mDbAccess.setUserProfilePicture(tokens[3], responseImage))
    				{
    					if(mDbAccess.setFriendProfilePicture(tokens[3], responseImage))
    					{
    						mDbAccess.setFriendProfilePicture(tokens[3], responseImage);
    					}
    				}
    				else
    				{
    					mDbAccess.setFriendProfilePicture(tokens[3], responseImage);
    				}
    			}
    			
				if(response.isCachedRedirect())
				{
				}
    		}
    	}
    }
    
    /**
     * Requests a 64x64 profile picture for the given ID, allows cached redirects, and tags the
     * request with this activity. If the URL cannot be built, the exception is swallowed and no
     * request is sent, so the placeholder stays.
     */
    private void sendImageRequest(String id)
    {  	
        try
        {
        	ImageRequest request = new ImageRequest.Builder(getApplicationContext(),
							                					ImageRequest.getProfilePictureUrl(id, 64, 64))
							                					.setAllowCachedRedirects(true).setCallerTag(this)
							                					.setCallback(
							                							new ImageRequest.Callback()
							                							{
							                								@Override
									                						public void onCompleted(ImageResponse response) 
									                						{
							                    								processResponse(response);
									                						}
							                							})
							                					.build();
							                ImageDownloader.downloadAsync(request);
		} 
        catch (URISyntaxException e)
        {
		}
    }
    
    /**
     * The final fragment is captured, so onFriendPickerDone reads the selection from this exact
     * picker.
     */
    private void setFriendPickerListeners(final FriendPickerFragment fragment) 
    {
        fragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() 
        {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> pickerFragment) 
            {
            	onFriendPickerDone(fragment);
            }
        });
    }

	@Override
	public void onDBStatusChanged(LnDBResponseEvent event, Object param)
	{
		// Turns database status into UI events; any other event, such as one not named here, is
		// ignored.
		switch(event)
		{
			case LN_DB_OK:
			{
				sendUIEvent(LN_UPDATE_CONNECTION_OK, 0, null);
				break;
			}
			case LN_DB_UPDATE_REQ:
			{
				sendUIEvent(LN_UPDATE_APP_REQ, 0, null);
				break;
			}
			case LN_DB_CONNECTION_ERROR:
			{
				sendUIEvent(LN_UPDATE_CONNECTION_ERROR_MESSAGE, 0, null);
				break;
			}
			case LN_DB_USER_DISCONNECTED:
			{
				sendUIEvent(LN_UPDATE_USER_NOT_LOGIN, 0, null);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Latitude and longitude are stored as decimal strings, so 45.5 becomes "45.5". Updates
		// that arrive before database access exists, or null locations, are dropped.
		if((getDataBaseAccess() != null) && (location != null))
		{
			getDataBaseAccess().setUserLocation(String.valueOf(location.getLatitude()), 
												String.valueOf(location.getLongitude()));
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		// Marks location off, restarts the client through connectGPS, tells the UI, and pauses the
		// callback thread for 100 ms.
		mEnableLocationDevice = false;
		Log.d("expert", "onConnectionFailed: GPS Connection retry");
		connectGPS();
	    sendUIEvent(LN_UPDATE_GPS_DISCONNECTED_REQ, 0, null);
	    
		try
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
		if(mLocationClient != null)
		{
			// Without a last known location the connection is treated as a failure: the code falls
			// through to the retry at the end.
			Location current_location = mLocationClient.getLastLocation();
			if(current_location != null)
			{
				if(mLnGMap != null)
				{
					LnFBUser currentViewOwner = mLnGMap.getCameraViewOwner();
					
					// Keeps whoever the camera already follows, and defaults to the current user
					// when no one is set.
					if(currentViewOwner == null)
					{
						mLnGMap.setCameraViewOwner(getDataBaseAccess().getFBUser());
					}
					else
					{
						mLnGMap.setCameraViewOwner(currentViewOwner);
					}
				}
						
				if(getDataBaseAccess() != null)
				{
					getDataBaseAccess().setUserLocation(String.valueOf(current_location.getLatitude()), 
					String.valueOf(current_location.getLongitude()));
				}
		
				// Zero interval and zero fastest interval at high accuracy ask for updates as
				// often as the provider can deliver them, each going to onLocationChanged.
				LocationRequest locationRequest =  LocationRequest.create();
				locationRequest.setFastestInterval(0);
				locationRequest.setInterval(0).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	            // Request location updates using static settings
	            mLocationClient.requestLocationUpdates(locationRequest, this);
	            
				mEnableLocationDevice = true;
				return;
			}
		}
		
		// The same retry as onConnectionFailed but without the pause.
		mEnableLocationDevice = false;
		Log.d("expert", "onConnected: GPS Connection retry");
		connectGPS();
	    sendUIEvent(LN_UPDATE_GPS_DISCONNECTED_REQ, 0, null);
	}

	@Override
	public void onDisconnected() 
	{	
		Log.d("expert", "GPS onDisconnected");
		// Only clears the flag; reconnecting is left to onResume.
		mEnableLocationDevice = false;
	}
	
	public void createQuitConfirmDialog()
	{
		// OK finishes the activity, and Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.QUIT_CONFIRM_MSG)
			   .setPositiveButton(R.string.OK_BUTTON, new DialogInterface.OnClickListener() 
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int id)
				   {
					   HomeActivity.this.finish();
				   }
			   })
			   .setNegativeButton(R.string.CANCEL_BUTTON, new DialogInterface.OnClickListener() 
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int id)
				   {
					   // User cancelled the dialog
				   }
			   });
		builder.show();
	}
	
	public void createGooglePlayRedirectDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.APP_UPDATE_CONFIRM_MSG)
			   .setPositiveButton(R.string.APP_UPDATE_BUTTON, new DialogInterface.OnClickListener() 
			   {
				   @Override
				   public void onClick(DialogInterface dialog, int id)
				   {
					   String appPackageName = getPackageName(); 
				
					   // Tries the store app's URI first; if no activity can handle it, the store
					   // web page for the same package opens instead.
					   try 
					   {
						  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					   } 
					   catch (ActivityNotFoundException anfe) 
					   {
					      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
					   }
				   }
			   });
		builder.show();
	}
}
