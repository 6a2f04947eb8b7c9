package com.android.email.ui;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.findText;
import static com.android.email.ui.ScreenTestSupport.idle;
import static com.android.email.ui.ScreenTestSupport.listRows;
import static com.android.email.ui.ScreenTestSupport.openFolder;
import static com.android.email.ui.ScreenTestSupport.settle;
import static com.android.email.ui.ScreenTestSupport.waitOutRapidClick;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.email.AddAccountFlowTest;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.contact.Contact;
import com.android.email.contact.ContactDao;
import com.android.email.contact.MainContactListActivity;
import com.android.email.contact.VipContactActivity;
import com.android.email.login.activity.WelcomeActivity;
import com.android.email.preferences.MailPrefs;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.MailAppProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The VIP folder, from the launcher with an IMAP account on GreenMail holding mail from two
 * senders: the drawer shows it, empty with its add; a sender added by the typed address brings
 * that sender's mail, and only it, into the folder, and her new mail as it syncs; the contact
 * list's VIP page lists the VIP, and the VIP slid away there empties the folder again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddAccountFlowTest.ShadowSyncStatusContentResolver.class, qualifiers = "w400dp-h900dp")
public class VipFolderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContactDao contacts = EmailDatabase.getInstance().getContactDao();
    private GreenMail greenMail;
    private GreenMailUser user;
    private Account account;

    @Before
    public void saveAccountWithMailFromTwoSenders() throws Exception {
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        MailPrefs.getInstance().setPolicyAgreed(true);
        Robolectric.setupContentProvider(MailAppProvider.class, MailAppProvider.AUTHORITY);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        user = greenMail.setUser("ada@example.com", "ada@example.com", "secret");
        deliver("Carol <Carol@example.com>", "Carol's plans");
        deliver("carol@example.com", "Carol's budget");
        deliver("dave@example.com", "Dave's report");
        account = new Account();
        account.mEmailAddress = "ada@example.com";
        account.mDisplayName = "ada@example.com";
        account.mSenderName = "ada";
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection(HostAuth.SCHEME_IMAP, "127.0.0.1", greenMail.getImap().getPort(), HostAuth.FLAG_NONE);
        recv.setLogin("ada@example.com", "secret");
        HostAuth send = account.getOrCreateHostAuthSend(app);
        send.setConnection(HostAuth.SCHEME_SMTP, "127.0.0.1", greenMail.getSmtp().getPort(), HostAuth.FLAG_NONE);
        send.setLogin("ada@example.com", "secret");
        AccountSettingsUtils.saveAccount(app, account);
        EmailProvider.notifyAccountsChanged(app);
        runSyncAdapter(new android.accounts.Account("ada@example.com", "com.android.email"));
    }

    /** A message to Ada on the server, from that sender. */
    private void deliver(String from, String subject) throws Exception {
        String raw = "From: " + from + "\r\nTo: ada@example.com\r\nSubject: " + subject
                + "\r\nContent-Type: text/plain\r\n\r\nText\r\n";
        user.deliver(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
    }

    /** A sync of the account, run as the system's sync manager runs the program's sync adapter. */
    private void runSyncAdapter(android.accounts.Account syncAccount) throws Exception {
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        Service service = Robolectric.buildService(Class.forName(app.getPackageManager().resolveService(bind,
                PackageManager.GET_META_DATA).serviceInfo.name).asSubclass(Service.class), bind).create().get();
        AtomicReference<SyncResult> result = new AtomicReference<>();
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(service.onBind(bind)).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result.set(syncResult);
            }
        }, EmailContent.AUTHORITY, syncAccount, new Bundle());
        await(() -> result.get() != null, "sync not finished");
    }

    @After
    public void deleteAccountAndContacts() throws Exception {
        destroyActivities();
        app.getContentResolver().delete(EmailProvider.uiUri("uiaccount", account.mId), null, null);
        Executors.newSingleThreadExecutor().submit(() -> contacts.deleteContacts(contacts.getAllContacts())).get();
        greenMail.stop();
    }

    /** A finger taps the view where it shows, once it is shown and enabled: the clickable view it lies in. */
    private static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        waitOutRapidClick();
        view.performClick();
        idle();
    }

    /** The view under the root that shows the text, once it shows. */
    private static View shownText(Activity activity, String text) {
        AtomicReference<View> shown = new AtomicReference<>();
        await(() -> {
            shown.set(findText(activity.getWindow().getDecorView(), text));
            return shown.get() != null && shown.get().isShown();
        }, text + " not shown");
        return shown.get();
    }

    /** A finger on the activity's window at that time and place. */
    private static void touch(Activity activity, long time, int action, float x, float y) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + time, action, x, y, 0));
    }

    @Test
    public void vipAddedInTheEmptyVipFolderBringsItsMailAndRemovedOnTheVipPageEmptiesIt() throws Exception {
        Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        ActivityController<MailActivity> screen = Robolectric.buildActivity(MailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MailActivity mail = screen.get();
        await(() -> listRows(mail).contains("Dave's report"), () -> "shows " + listRows(mail));

        // The drawer's VIP folder opens empty, offering to add a VIP.
        openFolder(mail, app.getString(R.string.mailbox_name_display_vip));
        settle();
        tap(shownText(mail, app.getString(R.string.add_vip_btn)));
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choices.getListView();
        items.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 800, items.getMeasuredHeight());
        // The choice that opens the typed-address sheet reads so.
        String typed = app.getString(R.string.enter_user_email);
        View typedItem = findText(items, typed);
        assertTrue(typed, typedItem != null && typedItem.isShown());
        items.performItemClick(typedItem, 1, items.getItemIdAtPosition(1));
        idle();

        // Carol's address typed: her mail shows in the folder, counted in the toolbar, Dave's does not.
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edit_text_1)).setText("carol@example.com");
        tap(sheet.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> listRows(mail).contains("Carol's plans"), () -> "shows " + listRows(mail));
        assertTrue(listRows(mail).toString(), !listRows(mail).contains("Dave's report"));
        Supplier<TextView> subtitle = () -> mail.findViewById(R.id.tv_display_name);
        await(() -> subtitle.get().getText().toString().endsWith("(2)"), () -> "subtitle " + subtitle.get().getText());
        // Opened again from the drawer, after the starred folder, it counts them at once.
        openFolder(mail, app.getString(R.string.mailbox_name_display_starred));
        await(() -> listRows(mail).isEmpty(), () -> "shows " + listRows(mail));
        openFolder(mail, app.getString(R.string.mailbox_name_display_vip));
        await(() -> listRows(mail).contains("Carol's budget"), () -> "shows " + listRows(mail));
        assertTrue(subtitle.get().getText().toString(), subtitle.get().isShown()
                && subtitle.get().getText().toString().endsWith("(2)"));
        // A new message from Carol, synced while the folder is open, shows in its list.
        deliver("carol@example.com", "Carol's news");
        runSyncAdapter(new android.accounts.Account("ada@example.com", "com.android.email"));
        await(() -> subtitle.get().getText().toString().endsWith("(3)"), () -> "subtitle " + subtitle.get().getText());
        await(() -> listRows(mail).contains("Carol's news"), () -> "shows " + listRows(mail));

        // The contact list's VIP page lists Carol; slid away there, she is no VIP.
        openFolder(mail, app.getString(R.string.contact_list));
        screen.pause().stop();
        MainContactListActivity contactList = Robolectric.buildActivity(MainContactListActivity.class,
                shadowOf(mail).getNextStartedActivity()).setup().get();
        tap(shownText(contactList, app.getString(R.string.vip_contacts)));
        // The screens' permission requests were started before the VIP page.
        Intent vipIntent = shadowOf(contactList).getNextStartedActivity();
        while (!new ComponentName(app, VipContactActivity.class).equals(vipIntent.getComponent())) {
            vipIntent = shadowOf(contactList).getNextStartedActivity();
        }
        VipContactActivity vipPage = Robolectric.buildActivity(VipContactActivity.class,
                vipIntent).setup().get();
        View row = shownText(vipPage, "carol@example.com");
        while (!(row instanceof com.android.email.widget.slide.SlideItemView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        float right = at[0] + row.getWidth() - 20;
        touch(vipPage, 0, MotionEvent.ACTION_DOWN, right, y);
        for (int i = 1; i <= 8; i++) {
            touch(vipPage, 16 * i, MotionEvent.ACTION_MOVE, right - 30 * i, y);
        }
        touch(vipPage, 144, MotionEvent.ACTION_UP, right - 240, y);
        settle();
        tap(shownText(vipPage, app.getString(R.string.cancel_vip)));
        shownText(vipPage, app.getString(R.string.no_vips_title));

        // Back on the mail screen, the drawer's VIP folder is empty again, offering the add.
        screen.restart().start().resume();
        openFolder(mail, app.getString(R.string.mailbox_name_display_vip));
        await(() -> listRows(mail).isEmpty(), () -> "shows " + listRows(mail));
        settle();
        shownText(mail, app.getString(R.string.add_vip_btn));
    }
}
