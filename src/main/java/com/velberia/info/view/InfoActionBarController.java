/*
 * Drives a custom action bar view: it binds the back button and title, sets the title for a given
 * screen, and handles back presses. initCustomView must run before any title is set, and
 * setActivity must run before showActionBar, since they supply the views and the detail title
 * string. A back press first asks the registered listener. When the listener agrees or none is
 * set, the controller pops one back-stack entry, or finishes the activity when the stack is empty.
 */
package com.velberia.info.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.info.InfoActivity;

/**
 * control CallbackActionbar
 */
public class InfoActionBarController {
    private Activity mActivity;
    private View mCustomView;
    private TextView mTitleTextView;
    private ImageButton mActionbarBackBtn;
    public static final int NORMAL_DETAIL_FRAGMENT = 1;
    private ActionBarBackListener actionBarBackListener;
     private String normalDetailTitle;
    /**
     * custom your actionbar view
     *
     * @param customView
     */
    public void initCustomView(final Activity aActivity, final View customView) {
        mCustomView = customView;
        mActivity = aActivity;
        mActionbarBackBtn = (ImageButton) mCustomView.findViewById(R.id.circle_actionbar_back_btn);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.circle_actionbar_title);
        // Tapping the back button runs the same path as onBackPressed.
        mActionbarBackBtn.setOnClickListener(mBackPressedListener);
    }

    public void setActivity(InfoActivity infoActivity) {
        mActivity = infoActivity;
        normalDetailTitle = mActivity.getResources().getString(R.string.info_actionbar_normal_detail);
    }

    public void setActionbarTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Only NORMAL_DETAIL_FRAGMENT is handled; any other index leaves the title unchanged.
     */
    public void showActionBar(int index) {
        switch (index) {
            case NORMAL_DETAIL_FRAGMENT:
                setActionbarTitle(normalDetailTitle);
                break;
        }
    }

    public void setActionBarBackListener(
            ActionBarBackListener listener) {
        actionBarBackListener = listener;
    }

    /**
     * The BACK button: asks the listener whether to go on, then pops
     * the back stack or exits the activity.
     */
    public void onBackPressed() {
        if (actionBarBackListener != null) {
            // A false answer means the listener handled the press itself, so nothing is popped.
            if (actionBarBackListener.onActionBarBackPressed()) {
                finishInfoActivity();
            }
        } else {
            finishInfoActivity();
        }
    }

    public void finishInfoActivity() {
        FragmentManager fm = mActivity.getFragmentManager();
        // With one or more fragments on the back stack, the top one is removed at once; otherwise
        // the activity ends.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            mActivity.finish();
        }
    }

    private View.OnClickListener mBackPressedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    /**
     * Returns true to let the controller leave the screen, or false when the press was consumed.
     */
    interface ActionBarBackListener {
        public boolean onActionBarBackPressed();
    }
}
