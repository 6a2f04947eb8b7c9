package com.huawei.email.activity.setup;

import static com.android.email.ui.ScreenTestSupport.await;
import static com.android.email.ui.ScreenTestSupport.destroyActivities;
import static com.android.email.ui.ScreenTestSupport.tap;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.email.R;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The peak sync schedule screen of an IMAP account. */
@RunWith(RobolectricTestRunner.class)
public class SyncScheduleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        destroyActivities();
    }

    private ActivityController<SyncScheduleActivity> open(String address, int syncInterval) {
        Account account = new Account();
        account.mEmailAddress = address;
        account.mDisplayName = address;
        account.mSyncInterval = syncInterval;
        HostAuth recv = account.getOrCreateHostAuthRecv(app);
        recv.setConnection("imap", "imap.example.com", 993, HostAuth.FLAG_SSL);
        recv.setLogin(address, "secret");
        account.save(app);
        Intent intent = new Intent(app, SyncScheduleActivity.class).putExtra("protocol", "imap")
                .putExtra("accountId", account.mId).putExtra("accountEmail", address);
        return Robolectric.buildActivity(SyncScheduleActivity.class, intent).setup();
    }

    /** An interval the service does not list (five minutes) opens on the list's fallback entry. */
    @Test
    public void unlistedIntervalOpensTheScreen() {
        TextView summary = open("sue@example.com", 5).get()
                .findViewById(R.id.account_sync_activity_sync_frequency_summary);
        String fallback = EmailServiceUtils.getServiceInfo(app, "imap").syncIntervalStrings[1].toString();
        await(() -> fallback.equals(summary.getText().toString()), "summary: " + summary.getText());
    }

    /** Saturday added to the peak days is kept as seven digits, Sunday first. */
    @Test
    public void peakDaysAreSavedAsSevenDigits() {
        ActivityController<SyncScheduleActivity> controller = open("tom@example.com", 15);
        SyncScheduleActivity screen = controller.get();
        await(() -> ((ToggleButton) screen.findViewById(R.id.day_monday)).isChecked(), "peak days not loaded");
        tap(screen.findViewById(R.id.account_sync_activity_peak_switch));
        tap(screen.findViewById(R.id.day_saturday));
        controller.pause();
        await(() -> "0111111".equals(Account.restoreAccountWithAddress(app, "tom@example.com").getPeakSyncDays()),
                () -> "days: " + Account.restoreAccountWithAddress(app, "tom@example.com").getPeakSyncDays());
    }
}
