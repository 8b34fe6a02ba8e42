// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here).
package com.facebook.widget;

import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

public abstract class PickerFragment<T> extends Fragment {
    public interface OnErrorListener {
        void onError(PickerFragment<?> fragment, FacebookException error);
    }

    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    OnErrorListener mOnErrorListener;
    OnDoneButtonClickedListener mOnDoneButtonClickedListener;

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener listener) {
        mOnDoneButtonClickedListener = listener;
    }

    /**
     * Abstract in this stub, while the SDK's PickerFragment carries out loadData itself.
     */
    public abstract void loadData(boolean forceReload);
}
