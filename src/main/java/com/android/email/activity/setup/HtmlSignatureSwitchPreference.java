/*
 * Shows a preference row with an on/off switch for adding an HTML signature and reports each
 * toggle to an optional callback. The switch is looked up and given its state each time the row is
 * bound, and the boolean field carries that state from one bind to the next.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.email.R;

public class HtmlSignatureSwitchPreference extends Preference {

    /**
     * Replaced on every bind, so it always refers to the switch in the most recently bound row
     * view.
     */
    private Switch mSwitch;
    private Context mContext = null;
    private SwitchCallback mCallback = null;
    private boolean isAddSignature = false;

    /**
     * Receives the new switch state on each user toggle; it is called before the stored state is
     * updated.
     */
    public interface SwitchCallback {
        public void onPreferenceChanged(boolean isChecked);
    }

    public HtmlSignatureSwitchPreference (Context context) {
        super(context);
        mContext = context;
        setWidgetLayoutResource(R.layout.signature_switch_widget);
    }

    public HtmlSignatureSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWidgetLayoutResource(R.layout.signature_switch_widget);
    }

    public HtmlSignatureSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setWidgetLayoutResource(R.layout.signature_switch_widget);
    }

    @Override
    protected void onBindView(View view){
        super.onBindView(view);
        mSwitch = (Switch)view.findViewById(R.id.signature_switch);
        // The state is restored before the new listener is attached, so this listener does not
        // fire for the restored state.
        mSwitch.setChecked(isAddSignature);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mCallback != null) {
                    mCallback.onPreferenceChanged(isChecked);
                }
                // Updated after the callback, so during onPreferenceChanged the field still holds
                // the previous state.
                isAddSignature = isChecked;
            }
        });
    }
}
