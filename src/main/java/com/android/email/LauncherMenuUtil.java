/*
 * Keeps the launcher's force-touch shortcut menu for the app in step with the mail accounts, and
 * does nothing on devices without that feature. addAddAccountItem clears the menu and leaves one
 * add-account entry. addDefaultItems swaps that entry for compose and search entries, and
 * updateMailboxItems adds or refreshes the unread and VIP entries with their counts. A lazily
 * built single instance remembers the last account and counts it wrote, so repeated updates with
 * nothing changed write nothing. Each write goes through upsertMenuItem, which updates an item
 * whose tag already exists and adds it otherwise.
 */
package com.android.email;

import android.content.Context;
import android.content.Intent;

import com.android.email.activity.EmailActivity;
import com.android.email.activity.MessageCompose;
import com.android.email.activity.MessageSearchActivity;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.MailContact;
import com.meizu.flyme.launchermenu.LauncherMenu;
import com.meizu.flyme.launchermenu.LauncherMenuItem;

import java.util.ArrayList;
import java.util.Iterator;

public class LauncherMenuUtil {
    public static LauncherMenuUtil instance;
    public Context context = Email.getAppContext();
    /**
     * Account and counts last written to the menu; -1 means none yet, so the first update for any
     * other account id writes the unread item.
     */
    private long lastAccountId = -1;
    private int unreadCount = 0;
    private int vipCount = 0;
    private int vipUnreadCount = 0;

    private synchronized void deleteItem(String tag) {
        LauncherMenu.delete(this.context, String.valueOf(tag));
    }

    private synchronized void deleteAllItems() {
        LauncherMenu.deleteAll(this.context);
    }

    /**
     * Built lazily on first call; the new object reads the application context from Email.
     */
    public static LauncherMenuUtil getInstance() {
        if (instance == null) {
            instance = new LauncherMenuUtil();
        }
        return instance;
    }

    public static boolean isForceTouchSupported() {
        // Every public menu method returns at once when this is false.
        return Email.getAppContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.forcetouch");
    }

    public void addDefaultItems() {
        if (isForceTouchSupported()) {
            // Compose takes position 1, the add-account item's slot, so that item is removed
            // first.
            deleteItem("add_account");
            Intent composeIntent = new Intent(this.context, MessageCompose.class);
            composeIntent.setAction("android.intent.action.VIEW");
            // FLAG_ACTIVITY_NEW_TASK is required because the activity starts
            // from the application context rather than an activity.
            composeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            composeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            composeIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            addMenuItem("compose", composeIntent, "forcetouch_title_compose", null, 1, "&#e004;");
            Intent searchIntent = new Intent(this.context, MessageSearchActivity.class);
            searchIntent.setAction("android.intent.action.VIEW");
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            searchIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            addMenuItem("search", searchIntent, "forcetouch_title_search", null, 2, "&#e020;");
        }
    }

    public void updateMailboxItems(long accountId) {
        if (isForceTouchSupported()) {
            int uc = EmailContent.Message.getUnreadCount(this.context, accountId);
            int vc = EmailContent.Message.getVipUnreadCount(this.context, accountId);
            // Rewrites only when the account or the unread count changed since the last call; the
            // caches below are updated either way.
            if (this.lastAccountId != accountId || this.unreadCount != uc) {
                Intent unreadIntent = EmailActivity.createMailboxIntent(this.context, accountId, -3L);
                String unread_summary_key = "forcetouch_summary_unread_none";
                String[] u = null;
                if (uc > 0) {
                    unread_summary_key = "forcetouch_summary_unread";
                    u = new String[1];
                    // Counts over 999 are capped in the text: 1500 shows "999+" and 42 shows "42";
                    // zero uses the none summary key with no values.
                    u[0] = uc > 999 ? "999+" : String.valueOf(uc);
                }
                upsertMenuItem("unread", unreadIntent, "forcetouch_title_unread", null, unread_summary_key, u, 3, "&#e02b;");
            }
            this.unreadCount = uc;
            int vipContacts = MailContact.countVipAddresses(this.context, accountId);
            if (vipContacts > 0) {
                if (this.lastAccountId != accountId || this.vipCount != vipContacts || this.vipUnreadCount != vc) {
                    Intent intent = EmailActivity.createMailboxIntent(this.context, accountId, -4L);
                    String vip_unread_summary_key = "forcetouch_summary_unread_none";
                    String[] vu = null;
                    if (vc > 0) {
                        vip_unread_summary_key = "forcetouch_summary_unread";
                        vu = new String[1];
                        vu[0] = vc > 999 ? "999+" : String.valueOf(vc);
                    }
                    upsertMenuItem("vip", intent, "forcetouch_title_vip", null, vip_unread_summary_key, vu, 4, "&#e085;");
                }
            } else {
                // Its cached counts still update, so vipCount becomes 0 and a later VIP contact
                // forces a rewrite.
                deleteItem("vip");
            }
            this.vipCount = vipContacts;
            this.vipUnreadCount = vc;
            this.lastAccountId = accountId;
        }
    }

    /** The account whose counts the items show now (a list of the default account is showing). */
    public void setLastAccountId(long accountId) {
        this.lastAccountId = accountId;
    }

    public void addAddAccountItem() {
        if (isForceTouchSupported()) {
            deleteAllItems();
            Intent addIntent = new Intent(this.context, EmailActivity.class);
            addIntent.setAction("android.intent.action.VIEW");
            addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            addMenuItem("add_account", addIntent, "forcetouch_title_add_account", null, 1, "&#e06a;");
        }
    }

    private synchronized void addMenuItem(String tag, Intent intent, String titleKey, String[] titleValues, int position, String iconFont) {
        upsertMenuItem(tag, intent, titleKey, titleValues, null, null, position, iconFont);
    }

    /**
     * Synchronized with the other writers on this object, so the query and the write that follows
     * it are not interleaved with another call on the same instance.
     */
    private synchronized void upsertMenuItem(String tag, Intent intent, String titleKey, String[] titleValues, String summaryKey, String[] summaryValues, int priority, String iconFont) {
        // Scans every existing item for this tag; whether it is found decides between update and
        // add.
        ArrayList<LauncherMenuItem> items = LauncherMenu.query(this.context);
        boolean found = false;
        Iterator<LauncherMenuItem> it = items.iterator();
        while (it.hasNext()) {
            LauncherMenuItem inner = it.next();
            if (inner.getTag().equals(tag)) {
                found = true;
            }
        }
        ArrayList<LauncherMenuItem> newItems = new ArrayList<>();
        LauncherMenuItem menuItem = new LauncherMenuItem();
        menuItem.setTag(tag);
        menuItem.setMainVarData(titleKey, titleValues);
        // Items added through addMenuItem have only a title and no summary line.
        if (summaryKey != null) {
            menuItem.setSubVarData(summaryKey, summaryValues);
        }
        menuItem.setIntent(intent);
        menuItem.setPriority(priority);
        menuItem.setIconFont(iconFont);
        newItems.add(menuItem);
        if (found) {
            LauncherMenu.update(this.context, newItems);
        } else {
            LauncherMenu.add(this.context, newItems);
        }
    }
}
