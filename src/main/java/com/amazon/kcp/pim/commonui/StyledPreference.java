/*
 * Plain preference whose row summary is recolored with the shared summary color on every bind;
 * each constructor keeps the context for that.
 */
package com.amazon.kcp.pim.commonui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class StyledPreference extends Preference {

    /**
     * Held only so onBindView can reach resources for the color.
     */
    private Context mContext;

    public StyledPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StyledPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledPreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after the default binding so the summary color set here is the one that remains.
        PreferenceStyleUtils.stylePreference(mContext.getResources(), view);
    }
}
