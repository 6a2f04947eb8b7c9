package com.huawei.aitranslation;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.report.EmailBigDataReport;

import huawei.android.widget.HwToolbar;

import java.util.Calendar;

public class TranslateSettingsActivity extends PreferenceActivity {
    private SwitchPreference mTranslateSwitchPref;
    private TextView mNotifictionDeclare;
    private HwToolbar mHwToolbar;
    /**
     * Kept so that a still-showing earlier dialog can be dismissed. Every dialog handler sets it
     * back to null.
     */
    private AlertDialog mTranslateWarning;

    private static final String TAG = "TranslateSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(this.getWindow());
        setContentView(R.layout.activity_translate_setting);
        // initViews runs before the preferences are added and initPreferences runs after, because
        // findPreference can find translate_switch only once translate_preferences has been
        // loaded.
        initViews();
        addPreferencesFromResource(R.xml.translate_preferences);
        initPreferences();
    }

    private void initPreferences() {
        mTranslateSwitchPref = (SwitchPreference)findPreference("translate_switch");
        // The switch starts from the stored enable flag in TranslationPrefs, not from the
        // preference's own saved value.
        mTranslateSwitchPref.setChecked(TranslationPrefs.get(this).getTranslateEnable());
        mTranslateSwitchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    String key = pref.getKey();
                    if ("translate_switch".equals(key)) {
                        boolean switchValue = ((Boolean)newValue).booleanValue();
                        // The switch is checked by hand because the listener returns false, which
                        // stops the framework from applying or saving the new value itself.
                        mTranslateSwitchPref.setChecked(switchValue);
                        boolean shouldNotifyWarning = TranslationPrefs.get(TranslateSettingsActivity.this).shouldNotifyTranslateWarning();
                        // Turning on while the warning is still due leaves the stored flag
                        // unchanged until the dialog is answered. Turning off, or turning on once
                        // the warning is no longer due, is saved at once. For example, turning on
                        // with the warning due shows the dialog, and Cancel then unchecks the
                        // switch again.
                        if (switchValue && shouldNotifyWarning) {
                            showTranslateWaringDialog();
                        } else {
                            TranslationPrefs.get(TranslateSettingsActivity.this).setTranslateEnable(switchValue);
                        }
                        // Reported for every change, including a turn-on that the dialog later
                        // reverts.
                        EmailBigDataReport.reportData(1122, "{CHECKED:%d}", switchValue ? 1 : 0);
                    }
                    return false;
                }
            });
    }

    private void initViews() {
        mHwToolbar = (HwToolbar)findViewById(R.id.hw_toolbar);
        setActionBar(mHwToolbar);
        initializeActionBar();
        mNotifictionDeclare = (TextView)UiUtilities.getView(this, R.id.notification_declare);
        initPrivacyNotification();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        CharSequence displayedCopyright = getString(R.string.privacy_copyright_declaration2, year);
        TextView textView = (TextView)findViewById(R.id.copyright_declaration);
        textView.setText(displayedCopyright);
        // The same two calls run again on configuration and multi-window changes, so the
        // full-screen state and toolbar padding follow the new window.
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
        ListView listView = getListView();
        if (listView != null) {
            listView.setDivider(null);
        }
    }

    public void initializeActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_preferences);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initPrivacyNotification() {
        String name = getString(R.string.aitranslate_label);
        String privacy = getString(R.string.privacy_copyright_name);
        // The format string takes the feature name and then the privacy name. PrivacyUtils gets
        // two callbacks: the first opens the notice screen and the second opens the privacy
        // statement.
        String content = getString(R.string.dynamic_translate_notification_explain2,
                new Object[] { name, privacy });
        mNotifictionDeclare.setText(content);
        PrivacyUtils.setClickableSpanForTextView2(this, mNotifictionDeclare,
                content, new NoUnderlineSpan.IHyperlinkToActivity() {
                    @Override
                    public void startAction() {
                        TranslateNoticeActivity.actionTranslateNotice(TranslateSettingsActivity.this);
                    }
                }, new NoUnderlineSpan.IHyperlinkToActivity() {
                    @Override
                    public void startAction() {
                        TranslatePrivacyStatement.actionPrivacyStatement(TranslateSettingsActivity.this);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utils.setActivityFullScreenIfNeeded(this);
        Utils.updateToolbarTopPadding(this, mHwToolbar);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public static void actionSettingsActivity(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "actionSettings: context is null!");
            return;
        }
        // Targets this activity by explicit class and package name.
        Intent intent = new Intent();
        intent.setClassName("com.android.email", "com.huawei.aitranslation.TranslateSettingsActivity");
        intent.setPackage("com.android.email");
        context.startActivity(intent);
    }

    private void showTranslateWaringDialog() {
        // An earlier dialog that is still showing is dismissed before the field is replaced.
        if (mTranslateWarning != null && mTranslateWarning.isShowing()) {
            mTranslateWarning.dismiss();
        }
        // Inflated without a parent because the dialog owns the view. The declaration inside it is
        // filled in after create and before show.
        View view = LayoutInflater.from(this).inflate(R.layout.translation_description_dialog, null);
        mTranslateWarning = new AlertDialog.Builder(this).setTitle(R.string.aitranslate_label)
                                                                 .setView(view)
                                                                 .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                                         @Override
                                                                         public void onCancel(DialogInterface dialog) {
                                                                             // Cancelling the dialog, for example with Back,
                                                                             // reverts the switch and the stored flag to off but
                                                                             // reports nothing.
                                                                             mTranslateWarning = null;
                                                                             mTranslateSwitchPref.setChecked(false);
                                                                             TranslationPrefs.get(TranslateSettingsActivity.this).setTranslateEnable(false);
                                                                         }
                                                                     })
                                                                 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(DialogInterface dialog, int which) {
                                                                             mTranslateWarning = null;
                                                                             mTranslateSwitchPref.setChecked(false);
                                                                             TranslationPrefs.get(TranslateSettingsActivity.this).setTranslateEnable(false);
                                                                             // Cancel does the same revert as cancelling the
                                                                             // dialog and also reports under event 1114.
                                                                             EmailBigDataReport.reportData(1114, "{OPTION:%d}", -2);
                                                                         }
                                                                     }).setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                                                                         public void onClick(DialogInterface dialog, int which) {
                                                                             TranslationPrefs prefs = TranslationPrefs.get(TranslateSettingsActivity.this);
                                                                             prefs.setNoLongerNotifyTranslateWarning(false);
                                                                             // Storing now as the last time means
                                                                             // AntiAttackHelper.isRestrictTranslation treats
                                                                             // today as the same day and keeps the current count,
                                                                             // so no reset to 1 happens.
                                                                             prefs.setLastTime(System.currentTimeMillis());

                                                                             // OK is the only path that enables translation once
                                                                             // the warning is due. The switch was already checked
                                                                             // in the change listener.
                                                                             TranslationPrefs.get(TranslateSettingsActivity.this).setTranslateEnable(true);
                                                                             mTranslateWarning = null;
                                                                             EmailBigDataReport.reportData(1114, "{OPTION:%d}", 1);
                                                                         }
                                                                     }).create();

        String asrPrivacyName = getString(R.string.privacy_copyright_name);
        String content4 = getString(R.string.dynamic_asr_declaration,
                new Object[] {asrPrivacyName });
        TextView contentView4 = (TextView)view.findViewById(R.id.asr_declaration);
        contentView4.setText(content4);
        // The same declaration and privacy link used on the notice screen are placed inside the
        // dialog's own view.
        PrivacyUtils.setClickableSpanForTextView(this, contentView4, content4,
                new NoUnderlineSpan.IHyperlinkToActivity() {
                        @Override
                        public void startAction() {
                            TranslatePrivacyStatement.actionPrivacyStatement(TranslateSettingsActivity.this);
                        }
                    });
        // The dialog is shown only after its declaration span is set, so it opens with the link in
        // place.
        mTranslateWarning.show();
    }
}
