/*
 * Wraps one device account, or a single calendar, as the data for a settings row and for a color
 * picker controller. getAll reads every account, groups the given calendars by account name,
 * builds one DisplayAccount per account with its title, summary, color and settings intent, then
 * sorts them by display name with null names last. The add...Row methods hand these values to an
 * AccountListBuilder, and the create...Controller methods copy them into a ColorPickerController
 * for either the account or one of its calendars. Fields are final and set only in the
 * constructor.
 */
package com.android.email.settings;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.amazon.pim.calendar.model.Calendar;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.amazon.pim.utils.GamsAccountUtils;
import com.android.email.R;
import com.android.email.ResourceHelper;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.util.EmailGamsAccountUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DisplayAccount {
    /**
     * Raw name from account user data; title may add a default-account label to it, and calendar
     * rows use it as their summary.
     */
    private final String displayName;
    private final String name;
    private final String title;
    private final String summary;
    private final int color;
    private final Intent intent;
    /**
     * Calendars whose account name matches this account; null when none matched and for wrapper
     * entries.
     */
    private final List<Calendar> calendars;

    private DisplayAccount(String name, String displayName, String title, String summary,
            int color, Intent intent, List<Calendar> calendars) {
        this.name = name;
        this.displayName = displayName;
        this.title = title;
        this.summary = summary;
        this.color = color;
        this.intent = intent;
        this.calendars = calendars;
    }

    public List<Calendar> getCalendars() {
        return calendars;
    }

    public AccountListBuilder addCategoryRow(AccountListBuilder builder) {
        return builder.addCategoryRow(title);
    }

    public AccountListBuilder addAccountRow(AccountListBuilder builder, boolean enabled,
            Preference.OnPreferenceClickListener onRowClickListener) {
        return builder.addAccountRow(name, title, summary, color, enabled, intent,
                onRowClickListener);
    }

    public AccountListBuilder addCalendarRow(AccountListBuilder builder, Calendar calendar,
            Preference.OnPreferenceClickListener onRowClickListener) {
        // Calendar rows are keyed by the calendar id as text, titled with the calendar's own name
        // and summarized with the owning account's display name.
        String id = String.valueOf(calendar.mId);
        String calendarTitle = calendar.mDisplayName;
        String calendarSummary = displayName;
        int calendarColor = calendar.mColor;
        return builder.addCalendarRow(id, calendarTitle, calendarSummary, calendarColor,
                onRowClickListener);
    }

    public ColorPickerController createAccountController(Context context) {
        ColorPickerController controller = new ColorPickerController(context);
        controller.setAccountName(name);
        controller.setTitle(title);
        controller.setSummary(summary);
        controller.setColor(color);

        // With no calendar list the calendar id is left unset; with a list but no calendar marked
        // default, it is set to null.
        if (calendars != null) {
            Long defaultCalendarId = null;
            // The loop stops at the first default calendar, so the earliest one wins: calendars
            // with ids 4 (not default), 7 (default), 9 (default) give id 7.
            for (Iterator<Calendar> itr = calendars.iterator();
                    defaultCalendarId == null && itr.hasNext();) {
                Calendar calendar = itr.next();
                if (calendar.mIsDefault) {
                    defaultCalendarId = calendar.mId;
                }
            }
            controller.setCalendarId(defaultCalendarId);
        }

        return controller;
    }

    /**
     * Targets only a calendar id, with no account name set, and uses the calendar's color rather
     * than the account's.
     */
    public ColorPickerController createCalendarController(Context context, Calendar calendar) {
        ColorPickerController controller = new ColorPickerController(context);
        controller.setCalendarId(calendar.mId);
        controller.setTitle(calendar.mDisplayName);
        controller.setSummary(displayName);
        controller.setColor(calendar.mColor);

        return controller;
    }

    public static List<DisplayAccount> getAll(Context context, List<Calendar> calendars) {
        ResourceHelper resourceHelper = ResourceHelper.getInstance();
        AccountManagerDelegate accountManagerDelegate = AccountManagerDelegate.get(context);
        Account[] accounts = GamsAccountUtils.getAllAccounts(context);
        Account defaultAccount = EmailGamsAccountUtils.getDefaultAccount(context);
        // A null calendar list gives an empty map, so every account then gets null calendars.
        Map<String, List<Calendar>> calendarMap = createCalendarsMap(calendars);

        List<DisplayAccount> result = new ArrayList<DisplayAccount>(accounts.length);
        for (Account account: accounts) {
            result.add(createAccount(context, resourceHelper, accountManagerDelegate,
                    defaultAccount, account, calendarMap));
        }

        // Places accounts with a null display name after all named ones and compares the rest with
        // String.compareTo, which is case-sensitive, so "Zed" sorts before "alice".
        Collections.sort(result, new Comparator<DisplayAccount>() {
            @Override
            public int compare(DisplayAccount lhs, DisplayAccount rhs) {
                if (lhs.displayName == null && rhs.displayName == null) {
                    return 0;
                } else if (lhs.displayName == null) {
                    return 1;
                } else if (rhs.displayName == null) {
                    return -1;
                } else {
                    return lhs.displayName.compareTo(rhs.displayName);
                }
            }
        });

        return result;
    }

    /**
     * Builds an entry from a calendar alone: name is the calendar's account name, displayName and
     * title are the calendar's name, and summary, intent and calendar list are null, so
     * addAccountRow on it passes a null summary and intent.
     */
    public static DisplayAccount createWrapperAccount(Calendar calendar) {
        String name = calendar.mAccountName;
        String displayName = calendar.mDisplayName;
        String title = calendar.mDisplayName;
        int color = calendar.mColor;
        return new DisplayAccount(name, displayName, title, null, color, null, null);
    }

    private static DisplayAccount createAccount(Context context, ResourceHelper resourceHelper,
            AccountManagerDelegate accountManagerDelegate, Account defaultAccount,
            Account account, Map<String, List<Calendar>> calendarMap) {
        String name = account.name;
        // Read from account user data and may be null, which getAll then sorts last.
        String displayName = accountManagerDelegate.getUserData(account,
                "account_display_name");
        long accountId = EmailGamsAccountUtils.getAccountId(accountManagerDelegate, account,
                context);

        String title;
        String summary;
        // Equality with the default account decides both the labeled title and the isDefault flag
        // passed into the settings intent.
        boolean isDefault = account.equals(defaultAccount);
        if (isDefault) {
            title = context.getString(R.string.default_account_label, displayName);
        } else {
            title = displayName;
        }

        summary = account.name;

        // Color is looked up by account id in the shared color cache.
        int color = resourceHelper.getColorCache().getAccountColor(accountId);

        Intent intent = AccountSettings.createAccountSettingsIntent(context, accountId,
                account.type, isDefault, null);

        // Gets null from the map for an account that owns no calendars.
        return new DisplayAccount(name, displayName, title, summary, color, intent,
                calendarMap.get(name));
    }

    /**
     * Groups calendars by account name, keeping input order within each list; a null account name
     * forms its own group under a null key.
     */
    private static Map<String, List<Calendar>> createCalendarsMap(List<Calendar> calendars) {
        Map<String, List<Calendar>> result = new HashMap<String, List<Calendar>>();
        if (calendars != null) {
            for (Calendar calendar: calendars) {
                String name = calendar.mAccountName;
                if (!result.containsKey(name)) {
                    result.put(name, new ArrayList<Calendar>());
                }
                result.get(name).add(calendar);
            }
        }
        return result;
    }
}
