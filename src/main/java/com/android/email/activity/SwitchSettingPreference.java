package com.android.email.activity;

import android.content.Context;
import android.graphics.Rect;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.android.email.Email;
import com.android.email.R;

/**
 * touch range decoupling setting item click and checkbox click.
 *
 */
public class SwitchSettingPreference extends CheckBoxPreference {
    private boolean mSoftEnabled = true;

    private View mCheckboxView = null;

    private View mCheckboxContainer = null;

    private final Rect mCheckboxHitRect = new Rect();

    private View.OnTouchListener mItemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The row is split into a checkbox zone and a row zone only when both views exist and
            // the checkbox is Checkable.
            if (mCheckboxContainer != null && mCheckboxView != null
                    && mCheckboxView instanceof Checkable) {
                mCheckboxView.getHitRect(mCheckboxHitRect);
                // getHitRect is relative to the checkbox's parent. Adding the container's left and
                // top moves it into the row's coordinates, which the event uses. This holds only
                // when the checkbox sits directly in the container and the container directly in
                // the row.
                mCheckboxHitRect.offset(mCheckboxContainer.getLeft(), mCheckboxContainer.getTop());
                if (mCheckboxHitRect.contains((int) event.getX(), (int) event.getY())) {
                    // Returning false hands the touch to the row's own onTouchEvent.
                    return false;
                }
            }
            // Consuming here means the row's onTouchEvent never sees touches outside the checkbox.
            return true;
        }
    };

    /**
     * Constructs a new Preference with the given style options.
     *
     * @param context The Context that will style this preference
     * @param attrs Style attributes that differ from the default
     * @param defStyle The default style options
     */
    public SwitchSettingPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructs a new Preference with default style options.
     *
     * @param context The Context that will style this preference
     * @param attrs Style attributes that differ from the default
     */
    public SwitchSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new Preference with default style options.
     *
     * @param context The Context that will style this preference
     */
    public SwitchSettingPreference(Context context) {
        super(context);
    }

    /**
     * soft enable the preference, that do not effect user keep get function
     *  @param enable true if the preference is enabled.
     */
    public void setSoftEnabled(boolean enable) {
        mSoftEnabled = enable;
    }

    /**
     * Called when a click should be performed.
     */
    @Override
    protected void onClick() {
        // When soft-disabled, the row still looks enabled but clicks leave the checked value
        // unchanged.
        if (mSoftEnabled) {
            super.onClick();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // find checkbox view
        mCheckboxView = view.findViewById(android.R.id.checkbox);
        mCheckboxContainer = view.findViewById(R.id.preference_container);

        // register touch listener
        view.setOnTouchListener(mItemTouchListener);

        if (Email.VEGA_GUI_FOR_EF52SKL) { // update preference's background
            if (mCheckboxView != null && mCheckboxView instanceof Checkable) {
                // The background follows the view's enabled state, not mSoftEnabled.
                if (!view.isEnabled()) {
                    view.setBackgroundResource(R.drawable.switch_setting_preference_0000);
                } else {
                    view.setBackgroundResource(R.drawable.switch_setting_preference_0053);
                }
            }
        }
    }
}
