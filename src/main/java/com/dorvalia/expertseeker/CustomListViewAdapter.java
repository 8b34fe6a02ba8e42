/*
 * Binds each LnFBUser in the list to a row view that shows a name, a distance, a profile picture
 * and status icons. A row view is inflated once, and its child views are cached in a ViewHolder
 * stored as the view's tag. Every later bind rewrites all status visibilities, so a recycled row
 * never keeps another user's state. The row whose item is the same object as the database access's
 * own user has its distance replaced by a HIDE or ONLINE label taken from the activity's
 * preferences. scrollingText is a separate helper that builds a marquee-style animation for a
 * TextView.
 */
package com.dorvalia.expertseeker;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CustomListViewAdapter extends ArrayAdapter<LnFBUser> { 
	private Context context;
	private LnDataBaseAccess mDBAccess;
	private HomeActivity mActivity;
	private boolean mAnimationStarted;
	public	CustomListViewAdapter(Context context, int resourceId,
			HomeActivity pActivity, List<LnFBUser> items)  
	{
		super(context, resourceId, items);
		this.context = context;
		mActivity = pActivity;
		// The activity must already have its database access available here, because the adapter
		// keeps this reference and uses it in every getView call to find the local user's row.
		mDBAccess = mActivity.getDataBaseAccess();

	}
    /**
     * Returns an animation that slides the text back and forth without end, sized to the text's
     * painted width, or null when the text is 48 px wide or narrower. For example, a width of 100
     * slides from x=50 to x=-50 over 3 seconds and then reverses; the measured view width is only
     * logged.
     */
    public Animation scrollingText(TextView tv,float animationWidth )
    {
        tv.measure(0, 0);
        float viewWidth = tv.getMeasuredWidth();

        Animation anim = null;
        Paint tp = tv.getPaint();
        float tw = tp.measureText(tv.getText().toString());

        Log.d("expert", "tw="+tw+" vw="+viewWidth);
        // text wider than 48 px scrolls back and forth
        if(tw > 48) {
            anim = new TranslateAnimation(tw/2, -tw/2, 0, 0);
            anim.setDuration(3000);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(TranslateAnimation.INFINITE);
        }
        return anim;

    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LnFBUser rowItem = getItem(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.fbFriendImage);
			holder.connectView = (ImageView) convertView.findViewById(R.id.friend_connected_status);
			holder.disConnectView = (ImageView) convertView.findViewById(R.id.friend_disconnect_status);
			holder.fbName = (TextView) convertView.findViewById(R.id.fbusernameselview);
            holder.eyeView = (ImageView) convertView.findViewById(R.id.eyeImageView);
            holder.meetupPinView = (ImageView) convertView.findViewById(R.id.meetupPinImageView);
            mAnimationStarted = false;
			holder.distance = (TextView) convertView.findViewById(R.id.fbusersdistanceselview);
			holder.selector = (LinearLayout)convertView.findViewById(R.id.fbItemListLayoutView);
			holder.connectView.setVisibility(View.GONE);
			holder.disConnectView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}
		// Recycled views reach here with their holder already set, so every view below must be set
		// in both branches of each condition.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.fbName.setText(rowItem.getUserName());
		holder.distance.setText(rowItem.getDistance());
		holder.imageView.setImageBitmap(rowItem.getProfilePicture()); 
		
		// A user who is connected but has hidden themselves is drawn the same way as a
		// disconnected user.
		if (rowItem.isConnected() && rowItem.getVisible())
		{
			holder.connectView.setVisibility(View.VISIBLE);
			holder.disConnectView.setVisibility(View.GONE);
			
			if (rowItem.getCameraView())
			{
				holder.selector.setBackgroundResource(R.drawable.itemsel_on);
                holder.eyeView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.selector.setBackgroundResource(R.drawable.itemsel_off);
                holder.eyeView.setVisibility(View.INVISIBLE);
			}
			// update the marker for meet up
			if (rowItem.hasMeetUpPoint())
			{
				holder.meetupPinView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.meetupPinView.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.connectView.setVisibility(View.GONE);
			holder.disConnectView.setVisibility(View.VISIBLE);
			holder.selector.setBackgroundResource(R.drawable.itemsel_off);
            holder.meetupPinView.setVisibility(View.INVISIBLE);
            holder.eyeView.setVisibility(View.INVISIBLE);
		}
		// update the distance text view for myself
		if (rowItem == mDBAccess.getFBUser())
		{
			if (mActivity.getPreferenceSetting().getHideUserEn())
			{
                holder.distance.setText("HIDE");
			}
			else
			{
                holder.distance.setText("ONLINE");
			}
			if (rowItem.hasMeetUpPoint())
			{
				holder.meetupPinView.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.meetupPinView.setVisibility(View.INVISIBLE);
			}
            
		}
		return convertView;
	}

	private class ViewHolder 
	{
        TextView fbName;
        TextView distance;
        ImageView imageView;
        ImageView connectView;
        ImageView disConnectView;
        ImageView meetupPinView;
        ImageView eyeView;
        LinearLayout selector;
	}
}
