/*
 * Builds the launcher quick-action list for the email app; each onGetQuickActions call has
 * addQuickActions fill a new list from the current accounts. With no account, only an add-account
 * entry is returned. Otherwise compose is always offered, unread and VIP entries appear only when
 * their counts are above zero, and search appears when the chosen account has settings. Folder
 * URIs come from per-account virtual mailbox ids or from combined mailbox ids, depending on the
 * account count. createQuickAction binds each intent to its target activity and wraps it in a
 * PendingIntent, whose IntentSender the action carries.
 */
package com.huawei.email.quickaction;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.provider.EmailProvider;
import com.android.email.ui.MailActivity;
import com.android.emailcommon.provider.EmailContent;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.android.email.utils.Utils;
import com.huawei.android.quickaction.ActionIcon;
import com.huawei.android.quickaction.QuickAction;
import com.huawei.android.quickaction.QuickActionService;
import com.huawei.email.activity.setup.AccountSetupGuide;
import com.huawei.mail.providers.UiVipMember;

import java.util.ArrayList;
import java.util.List;

public class EmailQuickActionService extends QuickActionService {
    @Override
    public List<QuickAction> onGetQuickActions(ComponentName componentName) {
        LogUtils.d("EmailQuickActionService", "onGetQuickActions");
        // A new list is made on each call, so entries never carry over from an earlier request.
        ArrayList<QuickAction> actions = new ArrayList<>();
        addQuickActions(actions);
        LogUtils.d("EmailQuickActionService", "onGetQuickActions->actions.size()=" + actions.size());
        return actions;
    }

    private void addQuickActions(ArrayList<QuickAction> quickActions) {
        // Clearing first makes sure the list holds only the actions built in this pass.
        if (quickActions.size() > 0) {
            quickActions.clear();
        }
        // These defaults matter only on the no-account path, which returns early; accountNum is
        // either below 1, exactly 1 or above 1, so one of the later branches always overwrites
        // them.
        long accountId = 0L;
        Uri vipFolderUri = null, unreadFolderUri = null;
        Account[] allAccount = AccountUtils.getAccounts(this);
        int accountNum = allAccount.length;
        LogUtils.d("EmailQuickActionService", "addQuickActions->accountNum=" + accountNum);
        Account account = null;
        // With no accounts, adding one is the only useful action, so a single entry is returned
        // and nothing else is queried.
        if (accountNum < 1) {
            Intent addAccountIntent = new Intent();
            // Starts the target in a new task, cleared of earlier activities and placed over the
            // home screen.
            addAccountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            quickActions.add(createQuickAction(getString(R.string.add_account),
                    R.drawable.ic_compose_mail_light, AccountSetupGuide.class,
                    addAccountIntent));
            return;
        } else if (accountNum == 1) {
            account = allAccount[0];
            // The numeric account id is the last URI segment, so a URI ending in /5 gives 5; a
            // non-numeric segment would throw NumberFormatException.
            accountId = Long.parseLong(account.uri.getLastPathSegment());
            // mailbox type 11 is the VIP folder, 10 the unread folder
            vipFolderUri = getSpecialFolderUri(EmailProvider.getVirtualMailboxId(accountId,
                    11));
            unreadFolderUri = getSpecialFolderUri(EmailProvider.getVirtualMailboxId(accountId,
                    10));
        } else if (accountNum > 1) {
            // With several accounts, the last one in the array supplies the account for the
            // intents and the search inbox, while the folders point at combined mailboxes.
            account = allAccount[allAccount.length - 1];
            // combined view account id
            accountId = 0x1000000000000000L;
            // Combined mailbox ids come back as strings, so the String overload of
            // getSpecialFolderUri is used here.
            vipFolderUri = getSpecialFolderUri(EmailProvider.combinedMailboxId(11));
            unreadFolderUri = getSpecialFolderUri(EmailProvider.combinedMailboxId(
                    10));
        }
        // This count uses the combined id in every branch; the VIP action is added only when it is
        // above zero.
        final int membersCount = UiVipMember.getMembersCountByAccountId(this,
                0x1000000000000000L);
        // A failed provider call also yields 0, which hides the unread action.
        final int messageCount = getUnreadFolderMessageCount(accountId);
        // create a mail
        Intent composeIntent = new Intent();
        composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        quickActions.add(createQuickAction(getString(R.string.compose), R.drawable
                .ic_compose_mail_light, ComposeActivity.class, composeIntent));
        // view unread mails
        Intent unreadIntent = Utils.createViewFolderIntent(this, unreadFolderUri, account);
        // The unread action needs both a resolvable intent and at least one unread message.
        if (null != unreadIntent && messageCount > 0) {
            // The VIP intent below gets the same three extras.
            unreadIntent.putExtra("pressure_sensor_clear_search_status", true);
            unreadIntent.putExtra("pressure_sensor_back_to_launcher", true);
            unreadIntent.putExtra("pressure_sensor_enter", true);
            quickActions.add(createQuickAction(getString(R.string.unreadFilterName),
                    R.drawable.ic_quick_action_star_white, MailActivity.class,
                    unreadIntent));
        }
        Intent vipIntent = Utils.createViewFolderIntent(this, vipFolderUri, account);
        if (null != vipIntent && membersCount > 0) {
            vipIntent.putExtra("pressure_sensor_clear_search_status", true);
            vipIntent.putExtra("pressure_sensor_back_to_launcher", true);
            vipIntent.putExtra("pressure_sensor_enter", true);
            quickActions.add(createQuickAction(getString(R.string.vip_contacts),
                    R.drawable.ic_quick_action_person_light, MailActivity.class,
                    vipIntent));
        }
        // Search opens the account's default inbox, so it needs account settings; the extra asks
        // for search mode instead of a plain folder view.
        if (null != account && null != account.settings) {
            Intent searchIntent = Utils.createViewFolderIntent(this, account.settings
                    .defaultInbox, account);
            if (null != searchIntent) {
                searchIntent.putExtra("pressure_sensor_enter_search_mode", true);
                searchIntent.putExtra("pressure_sensor_enter", true);
                quickActions.add(createQuickAction(getString(R.string.menu_search),
                        R.drawable.ic_quick_action_search, MailActivity.class,
                        searchIntent));
            }
        }
    }

    private QuickAction createQuickAction(String title, int iconRes, Class<?> cls, Intent intent) {
        // The same component is set on the intent and passed to QuickAction, so both name one
        // activity.
        final ComponentName cn = new ComponentName(this, cls);
        final ActionIcon icon = ActionIcon.createWithResource(this, iconRes);
        intent.setComponent(cn);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's extras.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new QuickAction(title, icon, cn, pi.getIntentSender());
    }

    /**
     * Return the folder uri.
     *
     * @param mailboxId The folder id.
     * @return The folder uri.
     */
    private Uri getSpecialFolderUri(long mailboxId) {
        // Appends /uifolder/ and the id to the provider content URI; for example, id 42 becomes
        // .../uifolder/42.
        return Uri.parse(EmailContent.CONTENT_URI + "/uifolder/" + mailboxId);
    }

    /**
     * Return the folder uri.
     *
     * @param mailboxId The combined mailbox id.
     * @return The folder uri.
     */
    private Uri getSpecialFolderUri(String mailboxId) {
        // Same URI shape as the long overload, but takes the id in the string form that
        // combinedMailboxId returns.
        return Uri.parse(EmailContent.CONTENT_URI + "/uifolder/" + mailboxId);
    }

    /**
     * Return unread folder message size.
     *
     * @param accountId The account id.
     * @return The unread folder message size.
     */
    private int getUnreadFolderMessageCount(long accountId) {
        int unreadCount = 0;
        try {
            // Calls the provider method by name with the account id in a Bundle; the reply carries
            // the count under the same key.
            final Uri EMAIL_PROVIDER_URI = Uri.parse(
                    "content://com.android.email.provider");
            final Bundle callerExtra = new Bundle(1);
            callerExtra.putLong("account_id", accountId);
            final Bundle ret = getContentResolver().call(EMAIL_PROVIDER_URI,
                    "get_unread_folder_message_count", null, callerExtra);
            // A null reply Bundle throws here and lands in the catch, so the count stays 0.
            unreadCount = ret.getInt("get_unread_folder_message_count", 0);
            LogUtils.w("EmailQuickActionService", "getUnreadFolderMessageCount->unreadCount="
                    + unreadCount);
        } catch (Exception ex) {
            LogUtils.w("EmailQuickActionService", "getUnreadFolderMessageCount->ex:", ex);
        }
        return unreadCount;
    }
}
