/*
 * Preference screen for the privacy-policy entries. It inflates the entries from an XML resource,
 * and on a tap it routes by preference key to open an online policy page or a withdraw-consent
 * dialog. The click still reaches the base class afterwards. On resume it sets the host activity's
 * action bar title.
 */
package com.android.email.activity.setup;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.android.email.MzUtility;
import com.android.email.R;
import com.meizu.flyme.policy.sdk.PolicySdk;
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

public class PolicySettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, AbsListView.OnScrollListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getApplicationContext();
        addPreferencesFromResource(R.xml.policy_settings_preferences);
        findPolicyPreferences();
    }

    public void findPolicyPreferences() {
        findPreference("key_privacy_policy");
        findPreference("remove_settings_privacy_policy");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Keys are compared by calling equals on the constant, so a preference with a null key
        // matches no branch and is not an error.
        if ("key_privacy_policy".equals(preference.getKey())) {
            MzUtility.openPolicyOnline(getActivity(), getString(R.string.settings_category_privacy_policy), "pp", null);
        } else if ("remove_settings_privacy_policy".equals(preference.getKey())) {
            MzUtility.showWithdrawPolicyDialog(getActivity());
        }else if ("key_pcpi".equals(preference.getKey())) {
            // Only the personal-information entry passes a result callback; the privacy-policy
            // entry passes null.
            MzUtility.openPolicyOnline(getActivity(), getString(R.string.string_pcpi),"pcpi", new PolicySdk.PolicySdkCallback() {
                @Override
                public void getResult(PolicySdkResultBean policySdkResultBean) {
                }
            });
        }
        // Every click, handled above or not, is still passed to the base class so its default
        // behaviour applies.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Rejects every change: returning false tells the framework not to store the new value.
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Precondition: the host must be the support AppCompatActivity, or this cast throws
        // ClassCastException. A missing action bar is tolerated.
        ActionBar bar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
        if (bar != null) {
            (bar).setTitle(getString(R.string.title_policy_setting));
        }
    }
}
