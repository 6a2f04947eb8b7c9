package com.velberia.bankbill;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;

import com.android.email.R;

/**
 * The bill center's account row on the platform's preferences (the bill settings screen is a
 * platform preference fragment): its title, and a button whose background, text and tap the screen
 * sets. The tree's mail.widget.CheckBoxPreference is the same row on AndroidX preferences, which this
 * screen cannot hold. Written from BillCenterSettingFragment and that class.
 */
public class CheckBoxPreference extends Preference {

    private CheckBox mCheckbox;
    private int mBackground;
    private int mText;
    private View.OnClickListener mListener;

    public CheckBoxPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.bill_setting_checkbox);
    }

    public void setonclick(View.OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        mCheckbox = view.findViewById(R.id.bill_setting_checkbox);
        mCheckbox.setBackgroundResource(mBackground);
        mCheckbox.setText(mText);
        mCheckbox.setOnClickListener(mListener);
    }

    public void setButtonBackgroundResource(int resid) {
        mBackground = resid;
        if (mCheckbox != null) {
            mCheckbox.setBackgroundResource(mBackground);
        }
    }

    public void setButtonShowText(int resId) {
        mText = resId;
        if (mCheckbox != null) {
            mCheckbox.setText(mText);
        }
    }
}
