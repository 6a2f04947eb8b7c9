/*
 * Inflates the easy-mode footer and hooks its search and folder buttons to one shared click
 * listener, which must tell them apart by the clicked view. setFocusable changes both buttons
 * together, and getView hands the root to the caller to place.
 */
package com.android.email.activity.messagelist;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.email.R;

public class EasyModeFooter {
    LinearLayout mBaseView = null;
    View mSearchButton = null;
    View mFolderButton = null;

    public EasyModeFooter(Resources res, LayoutInflater inflater, View.OnClickListener clickListener) {
        // Inflated without a parent, so the layout attributes on the root element take effect only
        // once the caller attaches it to a container.
        mBaseView = (LinearLayout) inflater.inflate(R.layout.easymode_footer, null);
        mSearchButton = mBaseView.findViewById(R.id.easymode_search);
        mSearchButton.setOnClickListener(clickListener);
        mFolderButton = mBaseView.findViewById(R.id.easymode_folder);
        mFolderButton.setOnClickListener(clickListener);
    }

    public void setFocusable( boolean focusable ) {
        mSearchButton.setFocusable(focusable);
        mFolderButton.setFocusable(focusable);
    }

    /**
     * Get root view of easy mode footer.
     * @return root view
     */
    public View getView() {
        return mBaseView;
    }
}
