package com.dorvalia.expertseeker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The map screen's root layout; it shows every touch that passes through it to the registered
 * gesture listener and still hands the touch on to its children, such as the map.
 */
public class LnRelativeLayout extends RelativeLayout {
	private GestureDetector mGestureDetector;

	public LnRelativeLayout(Context context) {
		super(context);
	}

	public LnRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LnRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call replaces the detector; until the first call, no gestures are detected.
	 */
	public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
		mGestureDetector = new GestureDetector(getContext(), listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first, even ones a child will consume, so a drag over the
		// map still reaches the listener.
		boolean handled = (mGestureDetector != null) && mGestureDetector.onTouchEvent(ev);
		// The children get the touch too; a detector that took the press keeps the gesture coming.
		return super.dispatchTouchEvent(ev) || handled;
	}
}
