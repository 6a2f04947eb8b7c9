/*
 * Shows the translation notice screen with Cancel and Agree buttons and a declaration text that
 * links to TranslatePrivacyStatement. Either button may update the warning flag in
 * TranslationPrefs, reports the choice under event 1123 and closes the screen. The Home arrow just
 * closes it. actionTranslateNotice is the static entry point that the settings screen uses to open
 * it.
 */
package com.huawei.aitranslation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;

public class TranslateNoticeActivity extends BaseHwToolbarActivity implements View.OnClickListener {
    private View mSubRoot;
    private TextView mCancel;
    private TextView mAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchAdapterUtils.adaptNotchScreenCommon(this.getWindow());
        setContentView(R.layout.activity_first_dialog);
        // initViews must follow setContentView because every view it looks up comes from that
        // layout.
        initViews();
        String asrPrivacyName = getString(R.string.privacy_copyright_name);
        // The privacy name is formatted into the declaration. The same text then goes to
        // PrivacyUtils with a callback that opens the privacy statement screen.
        String content4 = getString(R.string.dynamic_asr_declaration, asrPrivacyName);
        TextView contentView4 = (TextView)findViewById(R.id.asr_declaration);
        contentView4.setText(content4);
        PrivacyUtils.setClickableSpanForTextView(this, contentView4, content4,
                new NoUnderlineSpan.IHyperlinkToActivity() {
                        @Override
                        public void startAction() {
                                TranslatePrivacyStatement.actionPrivacyStatement(TranslateNoticeActivity.this);
                        }
                });
    }

    private void initViews() {
        mSubRoot = UiUtilities.getView(this, R.id.translate_notice);
        mCancel = (TextView)findViewById(R.id.cancel_btn);
        mAgree = (TextView)findViewById(R.id.agree_btn);
        mCancel.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        initHwToolbar();
        initializeActionBar();
        NotchAdapterUtils.initNotchScreenListener(this, mSubRoot);
    }

    public void initializeActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.aitranslate_label);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        final TranslationPrefs prefs = TranslationPrefs.get(this);
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Cancel writes the flag only when shouldNotifyTranslateWarning is false, and then
                // sets no-longer-notify to true. AGREE 0 is reported either way.
                if (!prefs.shouldNotifyTranslateWarning()) {
                    TranslationPrefs.get(this).setNoLongerNotifyTranslateWarning(true);
                }
                EmailBigDataReport.reportData(1123, "{AGREE:%d}", 0);
                break;
            case R.id.agree_btn:
                // Agree writes the flag only when shouldNotifyTranslateWarning is true, and then
                // sets no-longer-notify to false. AGREE 1 is reported either way.
                if (prefs.shouldNotifyTranslateWarning()) {
                    prefs.setNoLongerNotifyTranslateWarning(false);
                }
                EmailBigDataReport.reportData(1123, "{AGREE:%d}", 1);
                break;
            default:
                // Clicks from any other view return early and leave the screen open.
                return;
        }
        finish();
    }

    public static void actionTranslateNotice(Context context) {
        if (context == null) {
            LogUtils.w("TranslateNoticeActivity", "actionTranslateNotice: context is null!");
            return;
        }
        // Targets this activity by explicit class and package name, so the intent does not depend
        // on any intent filter.
        Intent intent = new Intent();
        intent.setClassName("com.android.email", "com.huawei.aitranslation.TranslateNoticeActivity");
        intent.setPackage("com.android.email");
        context.startActivity(intent);
    }
}
