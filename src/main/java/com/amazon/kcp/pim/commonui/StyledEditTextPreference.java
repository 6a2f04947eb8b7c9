/*
 * Text entry preference whose row summary takes the shared summary color each time the row is
 * bound; every constructor stores the context used to reach that color's resources.
 */
package com.amazon.kcp.pim.commonui;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

public class StyledEditTextPreference extends EditTextPreference {

    /**
     * Kept from construction for onBindView, which needs its resources.
     */
    private Context mContext;

    public StyledEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StyledEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StyledEditTextPreference(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        // Styling runs after the super call so the color is applied on top of the default binding.
        PreferenceStyleUtils.stylePreference(mContext.getResources(), view);
    }
}
