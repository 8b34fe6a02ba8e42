// Stand-in for the Facebook sign-in service's SDK (its servers can't be reached here): lists the
// signed-in account's friends with check boxes, and a Done button.
package com.facebook.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.facebook.Account;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendPickerFragment extends PickerFragment<GraphUser> {
    private final Set<String> mSelectedIds = new HashSet<String>();
    private List<GraphUser> mFriends = new ArrayList<GraphUser>();
    private LinearLayout mRows;

    /**
     * Builds a plain white column with a Done button above the rows, not the SDK's own picker
     * layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(inflater.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        Button done = new Button(inflater.getContext());
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDoneButtonClickedListener != null) {
                    mOnDoneButtonClickedListener.onDoneButtonClicked(FriendPickerFragment.this);
                }
            }
        });
        view.addView(done);
        mRows = new LinearLayout(inflater.getContext());
        mRows.setOrientation(LinearLayout.VERTICAL);
        view.addView(mRows);
        return view;
    }

    public void setSelectionByIds(List<String> ids) {
        mSelectedIds.clear();
        mSelectedIds.addAll(ids);
    }

    public List<GraphUser> getSelection() {
        List<GraphUser> selection = new ArrayList<GraphUser>();
        for (GraphUser friend : mFriends) {
            if (mSelectedIds.contains(friend.getId())) selection.add(friend);
        }
        return selection;
    }

    /**
     * Friends are read from the account's properties file on the calling thread instead of through
     * a Graph API request; forceReload is ignored.
     */
    @Override
    public void loadData(boolean forceReload) {
        if (!Session.getActiveSession().isOpened()) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, new FacebookException("Session is not open"));
            }
            return;
        }
        mFriends = Account.friends();
        mRows.removeAllViews();
        for (final GraphUser friend : mFriends) {
            CheckBox row = new CheckBox(mRows.getContext());
            row.setText(friend.getName());
            row.setChecked(mSelectedIds.contains(friend.getId()));
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) mSelectedIds.add(friend.getId());
                    else mSelectedIds.remove(friend.getId());
                }
            });
            mRows.addView(row);
        }
    }
}
