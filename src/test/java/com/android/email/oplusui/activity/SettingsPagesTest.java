package com.android.email.oplusui.activity;

import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.MailActivity;
import com.android.email.ui.settings.AboutEmailFragment;
import com.android.email.ui.settings.AboutEmailICPFragment;
import com.android.email.ui.settings.OpenSourceActivity;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.oplus.questionnaire.QuestionnaireActivity;
import com.oplus.questionnaire.data.entity.Questionnaire;
import com.oplus.questionnaire.data.local.AppDatabase;
import com.oplus.questionnaire.ui.QuestionnaireView;
import com.oplus.questionnaire.utils.IgnoreChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.concurrent.Executors;

/**
 * The settings screen's secondary pages, each opened as the program opens it: About with its
 * open-source notice, the privacy settings with the privacy policy, the list of the personal
 * information collected and one item's details; and the questionnaire card of the inbox list,
 * whose button opens the questionnaire page and whose other button puts it away for a week.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    private Application app;
    private Account account;

    @Before
    public void saveAccount() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        account = new Account();
        account.mDisplayName = "alice@example.com";
        account.mEmailAddress = "alice@example.com";
        account.mSenderName = "Alice";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin("alice@example.com", "secret");
        account.save(app);
        Mailbox inbox = Mailbox.newSystemMailbox(app, account.mId, Mailbox.TYPE_INBOX, "Inbox");
        inbox.save(app);
        EmailContent.Message message = new EmailContent.Message();
        message.mAccountKey = account.mId;
        message.mMailboxKey = inbox.mId;
        message.mSubject = "Lunch on Friday";
        message.mFrom = "bob@example.com";
        message.mTimeStamp = 1000L;
        message.mFlagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
        message.save(app);
        EmailProvider.notifyAccountsChanged(app);
        MailAppProvider.getInstance().updateAccount(account.toProviderAccount());
        idle();
        // The settings screen's account list reads the accounts at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void deleteAccount() {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
    }

    /** A tap, past the program's guard against double taps (600 ms of the real clock). */
    private static void tap(Preference preference) throws InterruptedException {
        waitOutRapidClick();
        preference.performClick();
        idle();
    }

    /** The activity that the caller started, built from the intent it sent, and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T started(Activity caller, Class<T> page) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull(page.getSimpleName() + " was not started", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment byTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The settings screen, and the preference of that key tapped on its main page. */
    private static SettingsAct tapOnSettings(String key) throws InterruptedException {
        SettingsAct settings = Robolectric.buildActivity(SettingsAct.class).setup().get();
        idle();
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings
                .getSupportFragmentManager().findFragmentById(SettingsAct.getFragmentContainerId());
        tap(page.findPreference(key));
        return settings;
    }

    private static TextView findTextContaining(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aboutPageShowsTheVersionAndOpensTheOpenSourceNotice() throws InterruptedException {
        AboutEmailActivity about = started(tapOnSettings("setting_about_email"),
                AboutEmailActivity.class);
        AboutEmailICPFragment icp = (AboutEmailICPFragment) byTag(about, "FRAGMENT_ABOUT_EMAIL");
        assertNotNull(icp.requireView().findViewById(R.id.icp_tv_content));
        AboutEmailFragment page = (AboutEmailFragment) icp.getChildFragmentManager()
                .findFragmentById(R.id.about_email_fragment_container);
        TextView version = page.requireView().findViewById(R.id.tv_app_version);
        assertEquals("About version 1.0", version.getText().toString());

        tap(page.findPreference("source_code"));
        OpenSourceActivity notice = started(about, OpenSourceActivity.class);
        TextView statement = notice.findViewById(R.id.statement);
        assertTrue(statement.getText().toString().startsWith("Open source software notice\n"));
    }

    @Test
    public void privacyPolicyLeadsToTheCollectedPersonalInformation() throws InterruptedException {
        PrivacySettingActivity privacy = started(tapOnSettings("setting_privacy"),
                PrivacySettingActivity.class);
        PrivacySettingFragment settingPage =
                (PrivacySettingFragment) byTag(privacy, "fragment_privacy_setting");
        tap(settingPage.findPreference(PrivacySettingFragment.KEY_PRIVACY_POLICY));

        PrivacyPolicyInfoActivity policy = started(privacy, PrivacyPolicyInfoActivity.class);
        TextView link = findTextContaining(policy.findViewById(R.id.container),
                "the personal information collected");
        assertNotNull(link);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(link);
        idle();

        CollectPersonalInfoListActivity list = started(policy, CollectPersonalInfoListActivity.class);
        CollectPersonalInfoFragment listPage = (CollectPersonalInfoFragment)
                byTag(list, "fragment_collect_personal_info_list");
        tap(listPage.findPreference("email_address"));

        CollectPersonalInfoDetailActivity detail =
                started(list, CollectPersonalInfoDetailActivity.class);
        CollectPersonalInfoDetailFragment detailPage = (CollectPersonalInfoDetailFragment) byTag(
                detail, CollectPersonalInfoDetailActivity.FRAGMENT_COLLECT_PERSONAL_INFO_DETAIL);
        assertEquals(app.getString(R.string.email_address), detailPage.getTitle());
        assertEquals(app.getString(R.string.contact_info_use_desc), String.valueOf(
                detailPage.findPreference("personal_detail_purpose_of_use").getSummary()));
    }

    @Test
    public void emailServiceTurnsOnOnlyAfterConsent() throws InterruptedException {
        PrivacySettingActivity privacy = started(tapOnSettings("setting_privacy"),
                PrivacySettingActivity.class);
        PrivacySettingFragment page =
                (PrivacySettingFragment) byTag(privacy, "fragment_privacy_setting");
        TwoStatePreference service = page.findPreference("email_service");
        assertTrue(service.isChecked());

        // Off at once; on again only through the consent sheet, not on refusal.
        tap(service);
        assertFalse(service.isChecked());
        assertTrue(MailPrefs.getInstance().emailPrivacyProtection());
        tap(service);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertFalse(service.isChecked());
        sheet.findViewById(R.id.reminder_button_negative).performClick();
        idle();
        assertFalse(service.isChecked());
        assertTrue(MailPrefs.getInstance().emailPrivacyProtection());

        tap(service);
        sheet.findViewById(R.id.reminder_button_positive).performClick();
        idle();
        assertTrue(service.isChecked());
        assertFalse(MailPrefs.getInstance().emailPrivacyProtection());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void questionnaireCardOnTheInboxOpensTheQuestionnaire() throws Exception {
        MailPrefs.getInstance().setPolicyAgreed(true);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The card asks for its questionnaires only on a connected network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        String content = "{\"attributes\":\"{\\\"closeBtnText\\\":{\\\"en-US\\\":\\\"Ignore\\\"},"
                + "\\\"jumpText\\\":{\\\"en-US\\\":\\\"Take part\\\"},\\\"linkType\\\":1,"
                + "\\\"linkUrl\\\":\\\"https://survey.example.com/q/7\\\"}\","
                + "\"desc\":{\"en-US\":\"Tell us about the email program\"},"
                + "\"operatePositions\":[],\"picUrl\":\"\"}";
        AppDatabase db = AppDatabase.getInstance(app);
        // Room keeps its queries off the main thread.
        Executors.newSingleThreadExecutor().submit(() -> db.questionnaireDao().insertQuestionnaireList(
                Collections.singletonList(new Questionnaire(7, "030301", null, 1, 1, content))))
                .get();
        try {
            MailActivity mail = Robolectric.buildActivity(MailActivity.class).setup().get();
            idle();
            RecyclerView list = mail.findViewById(R.id.conversation_list_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2000);
            QuestionnaireView card = (QuestionnaireView) findTextContaining(list,
                    "Tell us about the email program").getParent();
            assertEquals(View.VISIBLE, card.getVisibility());

            findTextContaining(card, "Take part").performClick();
            Intent intent = shadowOf(mail).getNextStartedActivityForResult().intent;
            assertEquals(QuestionnaireActivity.class.getName(), intent.getComponent().getClassName());
            QuestionnaireActivity questionnaire =
                    Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
            WebView page = (WebView) ((ViewGroup) questionnaire.findViewById(android.R.id.content))
                    .getChildAt(0);
            assertEquals("https://survey.example.com/q/7", shadowOf(page).getLastLoadedUrl());

            // Ignored, the card goes for a week, and its questionnaire with it.
            findTextContaining(card, "Ignore").performClick();
            idle();
            assertEquals(View.GONE, card.getVisibility());
            assertTrue(IgnoreChecker.isInIgnorePeriod(app));
            assertTrue(Executors.newSingleThreadExecutor().submit(() -> db.questionnaireDao()
                    .getQuestionnaireNeedToShow()).get().isEmpty());
            assertEquals(1, Executors.newSingleThreadExecutor().submit(() -> db.ignoredServiceDao()
                    .getIgnoredServiceByServiceId(7)).get().size());
        } finally {
            Executors.newSingleThreadExecutor().submit(db::clearAllTables).get();
        }
    }
}
