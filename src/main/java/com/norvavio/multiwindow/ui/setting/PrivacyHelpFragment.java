/*
 * Builds the privacy and help settings screen from an XML resource and wires each entry to an
 * action. The actions open the privacy policy, compose feedback, show the about page, copy contact
 * numbers, join a group through an external app, or withdraw permission consent. Most of them
 * start an Intent or navigate within the graph. The consent checkbox instead opens a blocking
 * dialog whose buttons either restore the check or clear the app's user data.
 */
package com.norvavio.multiwindow.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.android.email.R;
import com.velberia.emailcommon.Logging;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.utils.ClipboardUtils;
import com.velberia.mail.utils.RegionUtil;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.ui.BasePreferenceFragment;

import java.util.Locale;

import miui.os.Build;

import miuix.appcompat.app.WpsAlertDialog;

public class PrivacyHelpFragment extends BasePreferenceFragment {
    /**
     * Appended as the last query parameter of the group-join URI built in joinQQGroup.
     */
    private static final String MAIL_FEEDBACK_QQ_GROUP_KEY = "QQ_GROUP_KEY_PLACEHOLDER";

    public static PrivacyHelpFragment getInstance() {
        return new PrivacyHelpFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Calls the superclass first and then loads the screen, so lookups in initPreference find
        // their entries.
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.privacy_help, rootKey);
        initPreference();
    }

    private void initPreference() {
        Preference privacyPreference = findPreference(R.string.setting_key_privacy_policy);
        privacyPreference.setOnPreferenceClickListener(preference -> {
            // International builds navigate to the in-app privacy destination, while other builds
            // open the policy URL in an external browser.
            if (Build.IS_INTERNATIONAL_BUILD) {
                navigate(R.id.privacy_help_to_privacy);
            } else {
                toPrivacyPolicyPage();
            }
            return true;
        });

        Preference feedBackPreference = findPreference(R.string.setting_key_opt_sug);
        feedBackPreference.setOnPreferenceClickListener(preference -> {
            ComposeDirectionsBuilder builder = ComposeDirectionsBuilder.feedback();
            // Navigates with the activity's NavController rather than the fragment's navigate
            // helper, using the directions the feedback builder produces.
            getActivityNavController().navigate(builder.buildMailDirections());
            return true;
        });

        Preference aboutPreference = findPreference(R.string.setting_key_email_about);
        aboutPreference.setOnPreferenceClickListener(preference -> {
            navigate(R.id.privacy_help_to_about);
            return true;
        });

        Preference helpWeixinPreference = findPreference(R.string.setting_key_help_weixin);
        String weixinNumber = getString(R.string.setting_mail_feedback_weixin);
        helpWeixinPreference.setSummary(getString(R.string.weixin_info_summary,weixinNumber));
        // Tapping copies the raw number, not the formatted summary, and confirms with a toast.
        helpWeixinPreference.setOnPreferenceClickListener(preference -> {
            ClipboardUtils.copy(weixinNumber);
            Utility.showToast(R.string.copied);
            return true;
        });

        Preference helpQQPreference = findPreference(R.string.setting_key_help_QQ);
        String QQNumber = getString(R.string.setting_mail_qq);
        helpQQPreference.setSummary(getString(R.string.qq_group_info_summary,QQNumber));
        helpQQPreference.setOnPreferenceClickListener(preference -> {
            if (joinQQGroup()) {
                return true;
            }
            // Reached only when the join intent could not start. The group number is copied
            // instead so the user can look it up by hand.
            ClipboardUtils.copy(QQNumber);
            Utility.showToast(R.string.not_install_qq_tip);
            return true;
        });

        CheckBoxPreference permissionPreference = (CheckBoxPreference) findPreference(R.string.privacy_and_private_permission_key);
        // Forced to checked every time the screen is built, so the box never reflects an earlier
        // unchecking.
        permissionPreference.setChecked(true);
        permissionPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // Only unchecking reacts. Returning true lets the box show unchecked while the dialog
            // is open, and the dialog's keep button re-checks it.
            if (!(Boolean) newValue) {
                showPermissionRemoveDialog(permissionPreference);
            }
            return true;
        });

    }

    private void toPrivacyPolicyPage() {
        String url = getString(R.string.privacy_policy_url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception ex) {
            LogUtils.e(Logging.LOG_TAG, ex, " can not start browser!");
        }
    }

    private void showPermissionRemoveDialog(CheckBoxPreference preference) {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.account_permission_dialog_text));
        // Each call pairs a phrase from the dialog text with a URL. The agreement URL is formatted
        // with the current region and the default locale string.
        Utils.clickIntentInfo(spannableString, getString(R.string.account_permission_user_privacy), getString(R.string.agreement_url, RegionUtil.getRegion(), Locale.getDefault().toString()));
        Utils.clickIntentInfo(spannableString, getString(R.string.account_permission_private_policy), getContext().getString(R.string.privacy_policy_url));
        Utils.clickIntentInfo(spannableString, getString(R.string.account_permission_child_statement), getContext().getString(R.string.child_policy_url));
        TextView textView = new TextView(getContext());
        textView.setText(spannableString);
        // getDimension already returns pixels, so the size is applied in pixel units, and the int
        // cast drops any fractional part.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getContext().getResources().getDimension(R.dimen.application_text_size_large));
        // Needed so taps on clickable spans in the text reach them; without it the linked phrases
        // would not respond.
        textView.setMovementMethod(new LinkMovementMethod());
        builder.setView(textView);
        builder.setTitle(getString(R.string.account_permission_dialog_title))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.account_permission_dialog_cancel_text),
                        (dialogInterface, i) -> {
                            // The negative button confirms the withdrawal: it dismisses the dialog
                            // and clears the app's user data.
                            dialogInterface.dismiss();
                            Utility.clearAppUserData();
                        })
                .setPositiveButton(getString(R.string.cancel_action),
                        (dialogInterface, i) -> {
                            preference.setChecked(true);
                            dialogInterface.dismiss();
                        });
        WpsAlertDialog dialog = builder.create();
        // Together with setCancelable(false), this keeps back presses and outside taps from
        // closing the dialog, so the checkbox cannot be left unchecked without a choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // Opens the QQ group join page; returns false if no app can handle it
    public boolean joinQQGroup() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + MAIL_FEEDBACK_QQ_GROUP_KEY));
        try {
            // Any exception, not only a missing handler, makes this return false and triggers the
            // copy fallback.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
