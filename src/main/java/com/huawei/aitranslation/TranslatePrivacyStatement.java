/*
 * Shows the translation privacy statement under a toolbar titled with the privacy name. The
 * statement is read from the translate_notification_privacy.html asset through PrivacyUtils,
 * parsed with Html.fromHtml, has its clickable parts rewritten by PrivacyUtils.resetClickableHtml,
 * and is appended to a text view. actionPrivacyStatement opens this screen from the notice and
 * settings screens.
 */
package com.huawei.aitranslation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.mail.ui.BaseHwToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;

public class TranslatePrivacyStatement extends BaseHwToolbarActivity {
    private View mSubRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement_notice);
        initViews();
        TextView webText = (TextView)findViewById(R.id.privacy_statement);
        String url = PrivacyUtils.getAssetPath(this, "translate_notification_privacy.html", false);
        // With no asset path the screen closes at once. initViews has already run, so the toolbar
        // and notch listener were set up before the early finish.
        if (TextUtils.isEmpty(url)) {
            LogUtils.w("TranslatePrivacyStatement", "The translate_notification_privacy.html file is empty.");
            finish();
            return;
        }
        String webString = PrivacyUtils.getStringFromHtmlFile(this, url);
        // append adds the statement after any text the layout already put in the view, without
        // replacing it.
        webText.append(PrivacyUtils.resetClickableHtml(this, Html.fromHtml(webString), true));
        // LinkMovementMethod makes the spans in the statement respond to taps. Without it the
        // links would render but do nothing.
        webText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initViews() {
        mSubRoot = UiUtilities.getView(this, R.id.privacy_statement_root_view);
        initHwToolbar();
        initializeActionBar();
        NotchAdapterUtils.initNotchScreenListener(this, mSubRoot);
    }

    public void initializeActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.privacy_copyright_name);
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

    public static void actionPrivacyStatement(Context context) {
        if (context == null) {
            LogUtils.w("TranslatePrivacyStatement", "actionTranslateNotice: context is null!");
            return;
        }
        // Targets this activity by explicit class and package name, the same pattern the notice
        // and settings screens use.
        Intent intent = new Intent();
        intent.setClassName("com.android.email", "com.huawei.aitranslation.TranslatePrivacyStatement");
        intent.setPackage("com.android.email");
        context.startActivity(intent);
    }
}
