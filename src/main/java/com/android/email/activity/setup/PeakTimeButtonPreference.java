/*
 * Shows a settings row with two buttons for the start and end of a peak-time period and forwards
 * their clicks to a callback. On each bind the buttons are looked up, swapped in background for
 * right-to-left languages and wired up, and then the callback is told the row exists. A callback
 * must be set before the row is bound, because it is called without a null check; the optional key
 * listener must also be set before binding to take effect.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.email.R;
import com.android.email.util.EmailFeature;

public class PeakTimeButtonPreference extends Preference {

    /**
     * Required before binding: onBindView and the button clicks call it without checking for null.
     */
    private Callback mCallback = null;
    public interface Callback {
        /**
         * Receives true for the start button and false for the end button.
         */
        public void onButtonClick(boolean isStartTime);
        public void onPreferenceCreated();
    }
    private Button startTimebtn;
    private Button endTimebtn;
    /**
     * Attached only to the start button, and only if it was set before the row was bound.
     */
    private View.OnKeyListener mListener = null;

    public PeakTimeButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.sync_peak_time);
    }

    /**
     * Returns null until the row has been bound; after that it returns the button from the latest
     * bind.
     */
    public Button getPeakStartBtn() {
        return startTimebtn;
    }

    public Button getPeakEndBtn() {
        return endTimebtn;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Clears any click listener on the row itself, so only the two buttons act on clicks.
        view.setOnClickListener(null);
        startTimebtn = (Button)view.findViewById(R.id.peakstarttime);
        endTimebtn = (Button)view.findViewById(R.id.peakendtime);

        // In right-to-left languages the two backgrounds are swapped, which keeps the left/right
        // images on the matching sides.
        if (EmailFeature.isRTLLanguage()) {
            startTimebtn.setBackgroundResource(R.drawable.ic_btn_alarm_peaktime_right);
            endTimebtn.setBackgroundResource(R.drawable.ic_btn_alarm_peaktime_left);
        }

        if(startTimebtn != null){
            startTimebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onButtonClick(true);
                }
            });
        }
        if(endTimebtn != null){
            endTimebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onButtonClick(false);
                }
            });
        }
        // Called after both buttons are stored and wired, so the callback can reach them through
        // getPeakStartBtn and getPeakEndBtn.
        mCallback.onPreferenceCreated();
        if(startTimebtn != null && mListener != null) {
            startTimebtn.setOnKeyListener(mListener);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setKeyHandler(View.OnKeyListener keyListener){
        mListener = keyListener;

    }
}
