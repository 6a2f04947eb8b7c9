/*
 * A settings fragment that mirrors a checked state onto a Switch, with a handler that turns
 * message codes into setChecked calls.
 */
package com.android.email.activity.setup;

import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.widget.CompoundButton;
import android.widget.Switch;

public class HtmlSignatureSwitchActionbar extends AccountSettingsFragment implements
Preference.OnPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {
	
	private Switch mSwitch;

	
	/**
	 * Null-guarded, so calls made before the Switch exists are ignored.
	 */
	public void setChecked(boolean isChecked)
	{
		if (mSwitch != null) {
			mSwitch.setChecked(isChecked);
		}
	}

	/**
	 * Disables the switch, then re-applies the new state.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mSwitch.setEnabled(false);
		mSwitch.setChecked(isChecked);
	}

	
	/**
	 * Accepts every preference change.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
	
	class SwitchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A what of 1 checks the switch and 2 unchecks it; other codes are ignored.
			switch (msg.what) {
			case 1:
				setChecked(true);
				break;
			case 2:
				setChecked(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	}
}
