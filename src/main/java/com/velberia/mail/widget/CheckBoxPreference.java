package com.velberia.mail.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.android.email.R;

/**
 * Preference row with a checkbox widget whose background drawable, text and click listener are
 * kept in fields and applied each time the row is bound. The setters update the stored values and,
 * once a row has been bound, also update that checkbox directly; the context given to the
 * constructors must be an Activity, since both paths cast it.
 */
public class CheckBoxPreference extends Preference {

    CheckBox mCheckbox;
    Context mContext;
    int mBackgroup;
    int mText;
    View.OnClickListener mListener;

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Supplies the checkbox layout placed in the preference's widget area.
        setWidgetLayoutResource(R.layout.bill_setting_checkbox);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxPreference(Context context) {
        this(context, null);
    }

    public void setonclick(View.OnClickListener onClickListener) {
        mListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);

        mCheckbox = (CheckBox) holder.findViewById(R.id.bill_setting_checkbox);
        // mBackgroup and mText are resource ids and must be set before binding; the bound checkbox
        // is cached so later setter calls reach it.
        mCheckbox.setBackground(((Activity) mContext).getResources().getDrawable(mBackgroup));
        mCheckbox.setText(mText);
        mCheckbox.setOnClickListener(mListener);
        View containerul = holder.findViewById(android.R.id.title);
        // Indents the title only when its parent is a RelativeLayout, since the cast to
        // RelativeLayout.LayoutParams depends on that.
        if (containerul != null && containerul.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerul.getLayoutParams();
            lp.setMarginStart((int) containerul.getResources().getDimension(R.dimen.ui_30_dp));
            containerul.setLayoutParams(lp);
        }
    }

    public void setButtonBackgroundResource(int resid) {
        mBackgroup = resid;
        if (mCheckbox != null){
            mCheckbox.setBackground(((Activity) mContext).getResources().getDrawable(mBackgroup));
        }
    }

    public void setButtonShowText(int resId) {
        mText = resId;
        if (mCheckbox != null){
            mCheckbox.setText(mText);
        }
    }

}
