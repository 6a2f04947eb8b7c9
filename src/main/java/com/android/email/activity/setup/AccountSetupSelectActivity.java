/*
 * Shows a grid of mail providers that starts account setup, or forwards a launch straight on to
 * AccountSetupBasics. Four static starters launch it with a "type" extra: 1 for a plain start, 2
 * with a shared intent, 3 with an extra intent and 4 with an account. Types 3 and 4 are passed on
 * and the activity finishes in handleLaunchIntent. For types 1 and 2, init tags each provider
 * button with a template address and hides buttons by product, carrier, marketing region and
 * locale. A click picks OAuth sign-in, QQ sign-in or AccountSetupBasics, and type 2 carries the
 * shared intent into the compose flow. onCreate also sets the window bars and runs the
 * permission-policy dialogs.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;

import com.android.email.Email;
import com.android.email.MzRemoteSwitchTask;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.email.activity.LogManActivity;
import com.android.email.activity.UiUtilities;
import com.android.email.utility.RegionCarrier;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.UsageStatsManager;

import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.util.NavigationBarUtils;

import java.util.Locale;

import org.joor.Reflect;

public class AccountSetupSelectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Compared by language and country only, in isLocale, to decide whether the mail.ru and Yandex
     * buttons show.
     */
    private static final Locale russianLocale = new Locale("ru", "RU");
    /**
     * Its region and carrier must both equal the global marketing settings for the tim, alice and
     * tin buttons to show.
     */
    private static final RegionCarrier timCarrier = new RegionCarrier("IT", "TIM");
    private String selectedProvider;

    /**
     * Each starter sets FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task comes to the
     * top with the activities above it cleared.
     */
    public static void startWithAccount(Activity activity, Account account) {
        Intent intent = new Intent(activity, AccountSetupSelectActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("account", account);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startWithIntent(Activity activity, Intent intent) {
        Intent selectIntent = new Intent(activity, AccountSetupSelectActivity.class);
        selectIntent.putExtra("extra_intent", intent);
        selectIntent.putExtra("type", 3);
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(selectIntent);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountSetupSelectActivity.class);
        intent.putExtra("type", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startWithSharedIntent(Activity activity, Intent intent) {
        Intent selectIntent = new Intent(activity, AccountSetupSelectActivity.class);
        selectIntent.putExtra("extra_intent", intent);
        selectIntent.putExtra("type", 2);
        selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The shared intent's clip data is copied with the URI read grant, so its attachments reach
        // the new activity. If startActivity throws SecurityException, the error is logged and
        // nothing opens.
        selectIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        selectIntent.setClipData(intent.getClipData());
        try {
            activity.startActivity(selectIntent);
        } catch (SecurityException e) {
            Log.e("AccountSetupSelect", "can not open, because of " + e.getLocalizedMessage());
        }
    }

    /**
     * Types 1 and 2 fall through and keep the activity open. A launch with no extras behaves the
     * same way.
     */
    private void handleLaunchIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a missing "type" matches neither
            // branch.
            if (extras.getInt("type") == 3) {
                AccountSetupBasics.startFromIntent(this, (Intent) getIntent().getParcelableExtra("extra_intent"));
                finish();
            } else if (extras.getInt("type") == 4) {
                AccountSetupBasics.startWithAccount(this, (Account) getIntent().getParcelableExtra("account"));
                finish();
            }
        }
    }

    /**
     * Every case works through reflection: case 1 reads a static Boolean field, case 2 compares a
     * system property to two values, and case 3 calls a static method. Any other kind returns
     * false.
     */
    private boolean isRegionSupported(@NonNull int regionKind) {
        try {
            Reflect reflect = Reflect.on("android.os.BuildExt");
            switch (regionKind) {
                case 1:
                    return (Boolean) reflect.get("CUSTOMIZE_CHINATELECOM");
                case 2:
                    String isp = (String) Reflect.on("android.os.SystemProperties").call("get", "ro.customize.isp").get();
                    return isp.equals("chinamobile") || isp.equals("chinamobile_f");
                case 3:
                    return ((Boolean) reflect.call("isProductInternational").get()).booleanValue();
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean matchesMarketingRegion(RegionCarrier regionCarrier) {
        String region = Settings.Global.getString(getContentResolver(), "mz_custom_marketing_region");
        String carrier = Settings.Global.getString(getContentResolver(), "mz_custom_marketing_carrier");
        // Both settings must be non-empty and equal to the carrier's values. For timCarrier, "IT"
        // with "TIM" matches; "IT" with an empty carrier does not.
        return !TextUtils.isEmpty(region) && !TextUtils.isEmpty(carrier) && region.equals(regionCarrier.getRegion()) && carrier.equals(regionCarrier.getCarrier());
    }

    private boolean isLocale(Locale locale) {
        // Both parts must match: a default of ru_RU passes for russianLocale, while ru_UA does
        // not.
        return Locale.getDefault().getLanguage().equals(locale.getLanguage()) && Locale.getDefault().getCountry().equals(locale.getCountry());
    }

    private void onProviderSelected(View view) {
        // The setup-active flag is set before any branch, even for types that start nothing.
        Email.setAccountSetupActive(true);
        // The tag comes from init. The "others" button carries null, so a null assigned address is
        // passed on.
        String assignedAddress = (String) view.getTag();
        if (getIntent() != null) {
            // Any id without a case below, mail_189 included, keeps this starting label.
            String statsLabel = "189.cn";
            switch (view.getId()) {
                case R.id.mail_126:
                    statsLabel = "126.com";
                    break;
                case R.id.mail_163:
                    statsLabel = "163.com";
                    break;
                case R.id.mail_qq:
                    statsLabel = "qq.com";
                    break;
                case R.id.mail_yahoo:
                    statsLabel = "yahoo.com";
                    break;
                case R.id.mail_outlook:
                    statsLabel = "outlook.com";
                    break;
                case R.id.mail_gmail:
                    statsLabel = "gmail.com";
                    break;
                case R.id.mail_139:
                    statsLabel = "139.com";
                    break;
                case R.id.mail_exchange:
                    statsLabel = "exchange.com";
                    break;
                case R.id.mail_others:
                    statsLabel = "others";
                    break;
                default:
                    break;
            }
            UsageStatsManager.getInstance().submitUsageIfEnabled("Add_account", statsLabel);
            // A missing "type" counts as 1. Types 3 and 4 reach here only to send the statistic
            // and start nothing.
            int type = getIntent().getIntExtra("type", 1);
            if (type == 1) {
                if (view.getId() == R.id.mail_outlook) {
                    selectedProvider = "microsoft";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "microsoft", null);
                } else if (view.getId() == R.id.mail_gmail) {
                    selectedProvider = "google";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "google", null);
                } else if (view.getId() == R.id.mail_yahoo) {
                    selectedProvider = "yahoo";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "yahoo", null);
                } else if (view.getId() != R.id.mail_qq || !getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE).getBoolean("qq_remote_switch", false)) {
                    AccountSetupBasics.startWithAssignedAddress(this, assignedAddress);
                } else {
                    QQMailAuthenticationActivity.launch(this);
                }
            } else if (type == 2) {
                // The shared intent is passed along to OAuth or to the compose flow. This path has
                // no QQ branch.
                Intent intent = (Intent) getIntent().getParcelableExtra("extra_intent");
                if (view.getId() == R.id.mail_outlook) {
                    selectedProvider = "microsoft";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "microsoft", intent);
                } else if (view.getId() == R.id.mail_gmail) {
                    selectedProvider = "google";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "google", intent);
                } else if (view.getId() == R.id.mail_yahoo) {
                    selectedProvider = "yahoo";
                    OAuthAuthenticationActivity.startAuthentication(this, "", "yahoo", intent);
                } else {
                    AccountSetupBasics.startComposeFlow(this, intent, assignedAddress);
                }
            }
        }
    }

    private void setLightStatusBar() {
        // The insets controller only exists from API 30. This clears the light status bar
        // appearance and sets nothing.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().getInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    private void fitStatusBarWithUiMode() {
        // Applies only when the night mode is in effect.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            setLightStatusBar();
        }
    }

    private void init() {
        // Tags and ids are parallel arrays: index i of one belongs to index i of the other, so
        // both must stay in the same order.
        String[] tags = new String[]{"email@189.cn", "email@139.com", "email@qq.com", "email@163.com", "email@126.com", "email@gmail.com", "email@outlook.com", "email@mail.ru", "email@yandex.ru", "email@yahoo.com", "email@tim.it", "email@alice.it", "email@tin.it", "email@exchange.com", null};
        int[] viewIds = new int[]{R.id.mail_189, R.id.mail_139, R.id.mail_qq, R.id.mail_163, R.id.mail_126, R.id.mail_gmail, R.id.mail_outlook, R.id.mail_mailru, R.id.mail_yandex, R.id.mail_yahoo, R.id.mail_tim, R.id.mail_alice, R.id.mail_tin, R.id.mail_exchange, R.id.mail_others};
        // The bound 15 is the length of both arrays and must change with them.
        for (int i = 0; i < 15; i++) {
            View view = UiUtilities.getView(this, viewIds[i]);
            view.setOnClickListener(this);
            view.setTag(tags[i]);
            switch (view.getId()) {
                case R.id.mail_126:
                    // 126 shows only when the product is not international and is neither the
                    // China Telecom nor the China Mobile variant.
                    if (MzUtility.isProductInternational() || MzUtility.isChinaTelecom() || MzUtility.isChinaMobile()) {
                        view.setVisibility(View.GONE);
                        break;
                    }
                    view.setVisibility(View.VISIBLE);
                    break;
                case R.id.mail_139:
                    view.setVisibility(MzUtility.isChinaMobile() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_163:
                case R.id.mail_qq:
                    view.setVisibility(MzUtility.isProductInternational() ? View.GONE : View.VISIBLE);
                    break;
                case R.id.mail_189:
                    view.setVisibility(MzUtility.isChinaTelecom() ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_alice:
                    view.setVisibility(isRegionSupported(3) && matchesMarketingRegion(timCarrier) ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_gmail:
                    // The Gmail button is always hidden, though its click handling above remains.
                    view.setVisibility(View.GONE);
                    break;
                case R.id.mail_mailru:
                case R.id.mail_yandex:
                    // Mail.ru and Yandex need both an international product and a ru_RU default
                    // locale.
                    view.setVisibility((MzUtility.isProductInternational() && isLocale(russianLocale)) ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_tim:
                    // Tim, alice and tin share one rule: the kind-3 check must pass and the
                    // marketing region must match timCarrier.
                    view.setVisibility(isRegionSupported(3) && matchesMarketingRegion(timCarrier) ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_tin:
                    view.setVisibility(isRegionSupported(3) && matchesMarketingRegion(timCarrier) ? View.VISIBLE : View.GONE);
                    break;
                case R.id.mail_yahoo:
                    view.setVisibility(MzUtility.isProductInternational() ? View.VISIBLE : View.GONE);
                    break;
                // Outlook, exchange and others keep the visibility set in the layout.
                default:
                    break;
            }
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // topOffset is 30 dp rounded to pixels. With a height of 2340 and a density of 3,
        // topOffset is 90 and the top padding is 2250 * 0.1 + 90 = 315.
        int topOffset = (int) ((displayMetrics.density * 30.0f) + 0.5f);
        findViewById(R.id.content).setPadding(0, (int) ((((double) (screenHeight - topOffset)) * 0.1d) + ((double) topOffset)), 0, 0);
    }

    public void onClick(View view) {
        onProviderSelected(view);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        fitStatusBarWithUiMode();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ORs two flags into the decor view's current visibility bits, keeping those already set.
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 1024 | 256);
        NavigationBarUtils.setDarkIconColor(getWindow(), true);
        // Runs before setContentView, so a night-mode start already has the status bar set.
        fitStatusBarWithUiMode();
        setContentView(R.layout.account_setup_select_activity);
        this.getApplicationContext();
        init();
        // init runs first, so the buttons are set up even when handleLaunchIntent then forwards
        // and finishes.
        handleLaunchIntent();
        new MzRemoteSwitchTask(this).executeSerial(new Void[0]);
        // When the policy flow is unfinished, a dialog that was shown before leads to the renew
        // dialog after the policy check. Otherwise the permission dialog opens for the first time.
        if (!MzUtility.isPermissionDialogComplete(this)) {
            if (MzUtility.isPermissionDialogShown(this)) {
                MzUtility.runAfterPolicyCheck(this, new Runnable() {
                    public void run() {
                        MzUtility.showRenewPolicyDialog(AccountSetupSelectActivity.this);
                    }
                });
            } else {
                MzUtility.showPermissionPolicyDialog(this, true);
            }
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The key code goes to LogManActivity first, then default handling decides the return
        // value.
        LogManActivity.handleVolumeKey(this, i);
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
