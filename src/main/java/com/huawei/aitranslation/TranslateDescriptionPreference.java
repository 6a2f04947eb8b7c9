/*
 * A preference row that inflates the description_preference layout and shows the
 * translate_num_of_supported string formatted with 50000.
 */
package com.huawei.aitranslation;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TranslateDescriptionPreference extends Preference {
    private TextView mDescription;
    private LayoutInflater mInflater;
    private String mDescriptionStr;

    public TranslateDescriptionPreference(Context context) {
        this(context, null);
    }

    public TranslateDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The parent's view is discarded. The custom layout is inflated without a parent and
        // returned instead.
        super.onCreateView(parent);
        View rootView = mInflater.inflate(R.layout.description_preference, null);
        mDescription = (TextView)rootView.findViewById(R.id.description);
        mDescriptionStr = getContext().getString(R.string.translate_num_of_supported, Integer.valueOf(50000));
        return rootView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // mDescription and mDescriptionStr are set only in onCreateView, so this expects that
        // method to have run on this instance.
        mDescription.setText(mDescriptionStr);
    }
}
