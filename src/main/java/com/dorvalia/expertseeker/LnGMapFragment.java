/*
 * Map fragment that, after its activity is created, passes getMap's GoogleMap to the HomeActivity
 * given to registerMapListener. That call must come first, or no notification is sent.
 */
package com.dorvalia.expertseeker;

import android.os.Bundle;

import com.google.android.gms.maps.SupportMapFragment;

public class LnGMapFragment extends SupportMapFragment
{
	private HomeActivity mActivity;

	public void registerMapListener(HomeActivity pActivity) {
		mActivity = pActivity;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mActivity != null)
        {
        	// notify activity that gmap is initialized        	
	    	mActivity.onGMapInitCompeleted(getMap());
        }
    }

}
