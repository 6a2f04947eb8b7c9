package com.android.email.login.activity;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.collectTexts;
import static com.android.email.ui.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.android.email.R;
import com.android.email.login.LoginNavigator;
import com.android.email.login.fragment.BaseLoginFragment;
import com.android.email.login.fragment.LoginAddAccountFragment;
import com.android.email.login.fragment.SettingsProtocolFragment;
import com.android.email.login.fragment.SettingsServerExchangeFragment;
import com.android.email.login.fragment.SettingsServerImapPop3Fragment;
import com.android.email.preferences.MailPrefs;
import com.android.email.ui.ScreenTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The first start: the launcher shows the consent, agreeing opens the add-account page, and the manual setup pages
 * for IMAP, POP3 and Exchange open with their fields.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyActivities() {
        ScreenTestSupport.destroyActivities();
    }

    @Test
    public void newUserAgreesToTheConsentAndReachesTheAddAccountPage() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        List<String> texts = texts(consent.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.welcome_to_use)));
        assertTrue(texts.contains(app.getString(R.string.app_name)));
        assertTrue(texts.contains(app.getString(R.string.email_privacy_protection_dialog_refuse)));
        assertTrue(texts.stream().anyMatch(t -> t.contains(app.getString(R.string.user_agreement_basic_function))));

        View agree = findText(consent.getWindow().getDecorView(), app.getString(R.string.guide_agree_and_start));
        assertNotNull(agree);
        agree.performClick();
        assertTrue(MailPrefs.getInstance().isPolicyAgreed());
        Intent addAccount = nextStarted();
        assertEquals(LoginAddAccountActivity.class.getName(), addAccount.getComponent().getClassName());

        LoginAddAccountActivity page = Robolectric.buildActivity(LoginAddAccountActivity.class, addAccount)
                .setup().get();
        ShadowLooper.idleMainLooper();
        Fragment fragment = page.getSupportFragmentManager().findFragmentByTag("add_account_fragment");
        assertTrue(fragment instanceof LoginAddAccountFragment);
        View root = fragment.requireView();
        assertEquals(app.getString(R.string.add_account),
                ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(app.getString(R.string.email_address),
                ((EditText) root.findViewById(R.id.et_add_account)).getHint().toString());
        assertTrue(root.findViewById(R.id.btn_add_account).getVisibility() == View.VISIBLE);
    }

    @Test
    public void manualSetupPagesOpenWithTheirFields() throws Exception {
        checkManualPage("setting_config_imap", SettingsServerImapPop3Fragment.class);
        checkManualPage("setting_config_pop3", SettingsServerImapPop3Fragment.class);
        checkManualPage("setting_config_exchange", SettingsServerExchangeFragment.class);
    }

    private void checkManualPage(String protocolKey, Class<? extends BaseLoginFragment> pageType) throws Exception {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, manualPageIntent(protocolKey)).setup().get();
        BaseLoginFragment fragment = waitForPage(page, pageType);
        assertNotNull(protocolKey, fragment);
        List<String> texts = texts(fragment.requireView());
        assertTrue(protocolKey + " " + texts, texts.contains("alice@example.com"));
        // The app bar holds the toolbar and the row that switches the mail service.
        assertNotNull(protocolKey, fragment.requireView().findViewById(R.id.common_toolbar));
        assertNotNull(protocolKey, fragment.requireView().findViewById(R.id.email_category_icon));
    }

    @Test
    public void theManualPageKeepsItsProtocolWhenTheLoginActivityIsRecreated() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                manualPageIntent("setting_config_imap")).setup();
        assertNotNull(waitForPage(login.get(), SettingsServerImapPop3Fragment.class));
        login.recreate();
        BaseLoginFragment page = waitForPage(login.get(), SettingsServerImapPop3Fragment.class);
        assertNotNull(page);
        assertEquals("imap", page.requireArguments().getString("LoginEmailProtocol"));
        // The saved protocol picks the same page again, not the plain login page.
        assertNull(login.get().getSupportFragmentManager().findFragmentByTag("LoginTAG"));
    }

    /** The intent that the protocol list's row starts the manual setup page with. */
    private Intent manualPageIntent(String protocolKey) throws Exception {
        Intent protocols = new Intent(app, LoginSettingsProtocolActivity.class)
                .putExtra("LoginEmailAccount", "alice@example.com")
                .putExtra("LoginEmailPassword", "secret");
        LoginSettingsProtocolActivity chooser = Robolectric.buildActivity(LoginSettingsProtocolActivity.class,
                protocols).setup().get();
        SettingsProtocolFragment protocolPage = (SettingsProtocolFragment) chooser.getSupportFragmentManager()
                .findFragmentByTag("ProtocolTAG");
        Preference row = protocolPage.findPreference(protocolKey);
        assertNotNull(protocolKey, row);
        row.performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private static BaseLoginFragment waitForPage(LoginActivity page, Class<? extends BaseLoginFragment> pageType) {
        await(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(pageType::isInstance),
                pageType.getSimpleName() + " not shown");
        return (BaseLoginFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(pageType::isInstance).findFirst().get();
    }

    @Test
    public void aChosenProviderOpensTheLoginPageWithItsProtocol() throws Exception {
        Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.INSTANCE.startLoginPage(chooser, "example.com", "Exchange", "", "alice@example.com", "");
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment login = page.getSupportFragmentManager().findFragmentByTag("LoginTAG");
        assertNotNull(login);
        assertEquals("Exchange", login.requireArguments().getString("LoginEmailProtocol"));
    }

    private Intent nextStarted() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null, "no activity started");
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }
}
