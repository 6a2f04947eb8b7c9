/*
 * Shows a tutorial header of a title, two bullets and a dismiss text, inflated into this frame in
 * the constructor. Callers fill the texts through the setters and can hide or show the whole
 * inflated container. The dismiss text hides the container by default until
 * setOnDismissButtonClickedListener swaps in another click handler.
 */
package com.android.email.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;

/** This class shows the data for the Tutorial in the Header Data View. */
public class TutorialHeaderView extends FrameLayout {
    private ViewGroup mHeaderContainer;
    private RelativeLayout mHeader;
    private TextView mTitleText;
    private TextView mFirstBulletText;
    private TextView mSecondBulletText;
    private TextView mDismissText;

    public TutorialHeaderView(final Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        // Inflated with attachToRoot false and added by hand, so mHeaderContainer is the layout's
        // own root and can be hidden alone while this frame stays.
        mHeaderContainer = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.tutorial_header_view, this, false);
        addView(mHeaderContainer);
        mHeader = (RelativeLayout) mHeaderContainer.findViewById(R.id.tutorial_id_header);
        mTitleText = (TextView) mHeader.findViewById(R.id.tutorial_id_title_text);
        mFirstBulletText = (TextView) mHeader.findViewById(R.id.tutorial_id_first_bullet_text);
        mSecondBulletText = (TextView) mHeader.findViewById(R.id.tutorial_id_second_bullet_text);

        mDismissText = (TextView) mHeader.findViewById(R.id.tutorial_id_dismiss_text);
        // Default dismiss: hide the container; once gone it takes no layout space.
        mDismissText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeaderContainer.setVisibility(View.GONE);
            }
        });
    }

    public void setTitle(final String title) {
        mTitleText.setText(title);
    }

    public void setFirstBullet(final String text) {
        mFirstBulletText.setText(text);
    }

    public void setSecondBullet(final String text) {
        mSecondBulletText.setText(text);
    }

    public void setOnDismissButtonClickedListener(final OnClickListener onClickListener) {
        // A view keeps one click listener, so this replaces the default one; the passed listener
        // must hide the header itself if it should go.
        mDismissText.setOnClickListener(onClickListener);
    }

    public void setHidden(final boolean hide) {
        mHeaderContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
    }
}
