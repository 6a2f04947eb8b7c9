/*
 * Puts a switch into the host activity's action bar that reads and writes the contextual contents
 * state in Preferences, and inflates a static layout as the body. The switch is built in onCreate,
 * so the action bar has already changed before onCreateView runs.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;

public class AccountSettingsContextualContentFragment  extends Fragment{
    private View mView;
    private Switch mSwitch = null;
    private Preferences mPreferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switch lives in the action bar as a custom view, not in the fragment's layout, so it
        // does not appear in mView.
        mSwitch = new Switch(getActivity());
        int padding = getActivity().getResources().getDimensionPixelSize(
                R.dimen.action_bar_text_margin_8);
        mSwitch.setPadding(0, 0, padding, 0);
        // The mask limits the change to the DISPLAY_SHOW_CUSTOM bit; other display options stay as
        // they were.
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        getActivity().getActionBar().setCustomView(mSwitch,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        mPreferences = Preferences.getPreferences(getActivity());
        // Set before the listener is attached, so loading the initial state does not write it back
        // to Preferences.
        mSwitch.setChecked(mPreferences.getContextualContentsState());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                mSwitch.setChecked(isChecked);
                mPreferences.setContextualContentsState(isChecked);
            }

        });
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "AccountSettingsContextualContentFragment onCreateView");
        }
        int layoutId = R.layout.account_settings_contextual_contents_layout;
        mView = inflater.inflate(layoutId, container, false);
        return mView;
    }

}
