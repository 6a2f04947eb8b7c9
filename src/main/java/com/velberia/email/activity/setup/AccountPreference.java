/*
 * A settings list row whose layout is chosen once at construction from the type flag, while its
 * title, summary and icon are only stored by the setters and copied into the views when the row is
 * bound. Setters change nothing on screen until the next bind.
 */
package com.velberia.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;

public class AccountPreference extends Preference {
    public static int DEFAULT_TYPE = 1; // normal layout type
    public static int ADD_COUNT_TYPE = 2;// add layout type

    private TextView mTitle = null;
    private TextView mSummary = null;
    private ImageView mImgIcon = null;
    private int mType = DEFAULT_TYPE;
    private String mString_title = null;
    private String mString_summary = null;
    /**
     * -1 means no icon has been set, so binding leaves the layout's own image as it is.
     */
    private int mID_icon = -1;

    public AccountPreference(Context context, int viewType) {
        super(context);
        mType = viewType;
        if (mType == DEFAULT_TYPE) {
            setLayoutResource(R.layout.custom_account_preference);
        } else {
            setLayoutResource(R.layout.custom_account_preference_add);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mTitle = (TextView) view.findViewById(R.id.title_account_preference);
        if (mString_title != null) {
            mTitle.setText(mString_title);
        }

        // Only the default layout is searched for a summary view; for any other type a stored
        // summary is never shown.
        if (mType == DEFAULT_TYPE) {
            mSummary = (TextView) view.findViewById(R.id.summary_account_preference);
            if (mString_summary != null) {
                mSummary.setText(mString_summary);
            }
        }

        mImgIcon = (ImageView) view.findViewById(R.id.img_account_preference);
        if (mID_icon != -1) {
            mImgIcon.setImageResource(mID_icon);
        }

    }

    public void setAccountTitle(CharSequence text) {
        // Stores a String copy at once; a null argument throws here.
        mString_title = text.toString();
    }

    public void setAccountSummary(CharSequence text) {
        mString_summary = text.toString();
    }

    public void setAccountHeadIcon(int imageID) {
        mID_icon = imageID;
    }
}
