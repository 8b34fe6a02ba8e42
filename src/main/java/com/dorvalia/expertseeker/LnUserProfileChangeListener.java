/*
 * Callbacks for a user being added or removed, or changing profile picture, each receiving that
 * user.
 */
package com.dorvalia.expertseeker;

public interface LnUserProfileChangeListener {
	public void onUserAdded(LnFBUser pUser);
	public void onUserRemoved(LnFBUser pUser);
	public void onProfilePictureChanged(LnFBUser pUser);
}
