/*
 * Syncs the account's calendar list from Microsoft Graph into local calendar mailboxes by queuing
 * ContentProviderOperations in the caller's ops list; nothing is written here, so the caller must
 * apply ops afterwards. The local folders are loaded first as a map keyed by serverId, and the
 * server list is then fetched through a BatchApi request. handlerServerCalendar matches the two,
 * queuing an update for each match, an insert for each new calendar and a delete for each
 * unmatched local folder. Any exception is logged and ends the sync, possibly with ops partly
 * filled.
 */
package com.velberia.graph.service.helper;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.mail.graph.graph.api.BatchApi;
import com.velberia.mail.graph.graph.odata.builder.OdataBuilder;
import com.velberia.mail.graph.graph.odata.builder.TopOdata;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.microsoft.graph.models.extensions.Calendar;
import com.microsoft.graph.models.extensions.Contact;
import com.microsoft.graph.options.Option;
import com.microsoft.graph.requests.extensions.CalendarCollectionResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class CalendarAndContactFolderHelper {

    /**
     * Batch request ids; a response is read back from the batch by the same id its request was
     * appended under.
     */
    public static final String CALENDAR_REQUEST_ID = "CALENDAR_REQUEST_ID";
    public static final String CONTACT_REQUEST_ID = "CONTACT_REQUEST_ID";

    public static void getCalendarsAndContacrFolders(Context context, Account account, ArrayList<ContentProviderOperation>
            ops) {
        String email = account.mEmailAddress;
        try {
            // These options, a $top at TopOdata's maximum, are added to the request URLs as query
            // parameters through buildUrlWithOptions.
            List<Option> options = OdataBuilder.newIntance().with(TopOdata.getMaxValue()).build();
            // handlerServerCalendar removes matched keys from this map, so each sync needs a
            // fresh, mutable map.
            Map<String, Mailbox> localCalendarFolders = getLocalFolder(context, account, Mailbox.TYPE_CALENDAR);
            Map<String, Mailbox> localContactFolders = getLocalFolder(context, account, Mailbox.TYPE_CONTACTS);

            BatchApi batchApi = BatchApi.getIntance(email);
            Request calendarRequest = new Request.Builder().url(buildUrlWithOptions("https://graph.microsoft.com/v1.0/me/calendars", options)).build();
            batchApi.append(CALENDAR_REQUEST_ID, calendarRequest, null);
            Request contactRequest = new Request.Builder().url(buildUrlWithOptions("https://graph.microsoft.com/v1.0/me/contactFolders", options)).build();
            batchApi.send();
            // Deserializes the part of the batch response tagged CALENDAR_REQUEST_ID; a null
            // result skips every calendar operation, including deletes.
            CalendarCollectionResponse calendarCollectionResponse = batchApi.getSerialObj(CALENDAR_REQUEST_ID, CalendarCollectionResponse.class);
            List<Calendar> calendarList = null;
            if (calendarCollectionResponse != null) {
                calendarList = calendarCollectionResponse.value;
                handlerServerCalendar(calendarList, localCalendarFolders, ops, account);
            }
        } catch (Exception e) {
            Ms365LogUtils.e("getCalendarsFromServer error:", e);
        }
    }

    /**
     * 将服务器返回的联系人与本地文件夹比对，已存在的从本地列表中移除
     */
    private static void handlerServerContactFolder(List<Contact> contacts, Map<String, Mailbox> localFolders,
                                                   ArrayList<ContentProviderOperation> ops, Account account) {
        if (contacts == null) {
            return;
        }
        for (Contact contact : contacts) {
            if (contact == null) {
                continue;
            }
            String serverId = contact.id;
            Iterator<String> localServerIdIterator = localFolders.keySet().iterator();
            while (localServerIdIterator.hasNext()) {
                String localServerId = localServerIdIterator.next();
                if (localServerId.equalsIgnoreCase(serverId)) {
                    localServerIdIterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 将服务器返回的日历与本地文件夹比对：已存在的更新，新增的创建本地文件夹，
     * 服务器上已不存在的本地文件夹则删除
     */
    private static void handlerServerCalendar(List<Calendar> calendars,
                                              Map<String, Mailbox> localFolders, ArrayList<ContentProviderOperation> ops, Account account) {
        if (calendars == null) {
            return;
        }
        // Matching is case-insensitive. For example, local {A, B} and server [A, C] give an update
        // for A, an insert for C and, after the loop, a delete for B.
        for (Calendar calendar : calendars) {
            if (calendar == null) {
                continue;
            }
            String serverId = calendar.id;
            boolean finded = false;
            Iterator<String> localServerIdIterator = localFolders.keySet().iterator();
            while (localServerIdIterator.hasNext()) {
                String localServerId = localServerIdIterator.next();
                if (localServerId.equalsIgnoreCase(serverId)) {
                    updateFolder(account, localFolders.get(serverId), calendar, ops);
                    // Removing the matched key is what leaves only the folders missing on the
                    // server for deleteFolder.
                    localServerIdIterator.remove();
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                addFolder(calendar, ops, account);
            }
        }
        if (!localFolders.isEmpty()) {
            deleteFolder(localFolders, ops);
        }
    }

    /**
     * Queues one delete for each serverId still in the map.
     */
    private static void deleteFolder(Map<String, Mailbox> localFolders, ArrayList<ContentProviderOperation> ops) {
        Iterator<String> localServerIdIterator = localFolders.keySet().iterator();
        while (localServerIdIterator.hasNext()) {
            String localServerId = localServerIdIterator.next();
            ops.add(ContentProviderOperation.newDelete(Mailbox.CONTENT_URI)
                    .withSelection("serverId" + "=? ", new String[]{localServerId}).build());
        }
    }

    private static void addFolder(Calendar calendar, ArrayList<ContentProviderOperation> ops, Account account) {
        String serverId = calendar.id;
        String displayName = calendar.name;
        // A calendar that can't be removed is shown under the account's email address instead of
        // its Graph name.
        if (!calendar.isRemovable) {
            // 将系统文件夹 命名为邮箱地址
            displayName = account.mEmailAddress;
        }
        String parentServerId = "";
        Boolean canEdit = calendar.canEdit;
        ContentValues folderCv = MailboxHelper.getAddMailboxCv(account, displayName, serverId, parentServerId, Mailbox.TYPE_CALENDAR, true);
        // 不可编辑的日历加上 0x80 标志
        if (canEdit != null && canEdit == false && folderCv.containsKey("flags")) {
            // The flag is set only when canEdit is explicitly false and the values already hold
            // flags; for example, flags 0x01 becomes 0x81.
            Integer flags = folderCv.getAsInteger("flags");
            flags = (flags != null ? flags : 0) | 0x80;
            folderCv.put("flags", flags);
        }
        ops.add(ContentProviderOperation.newInsert(Mailbox.CONTENT_URI).withValues(folderCv).build());
    }

    private static void updateFolder(Account account, Mailbox localMailbox, Calendar calendar, ArrayList<ContentProviderOperation> ops) {
        if (localMailbox == null) {
            return;
        }
        // The whole stored row is written back with only displayName changed.
        ContentValues localMailboxCV = localMailbox.toContentValues();
        String displayName = calendar.name;
        if (!calendar.isRemovable) {
            // 将系统文件夹 命名为邮箱地址
            displayName = account.mEmailAddress;
        }
        localMailboxCV.put("displayName", displayName);
        // The update is limited to calendar mailboxes with the local serverId.
        ops.add(ContentProviderOperation.newUpdate(Mailbox.CONTENT_URI).withValues(localMailboxCV)
                .withSelection("serverId=? and type=" + Mailbox.TYPE_CALENDAR, new String[]{localMailbox.mServerId}).build());
    }

    /**
     * Returns a map from serverId to mailbox for this account and type. A duplicate serverId keeps
     * the last row read, and a query or parse error returns whatever was read so far.
     */
    private static Map<String, Mailbox> getLocalFolder(Context context, Account account, int mailboxType) {
        Map<String, Mailbox> localCalendarFolders = new HashMap<>();
        Cursor cur = context.getContentResolver().query(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION,
                "type" + "=? and " + "accountKey" + "=?",
                new String[]{Long.toString(mailboxType), String.valueOf(account.mId)}, null);
        try {
            while (cur != null && cur.moveToNext()) {
                Mailbox mailbox = EmailContent.getContent(cur, Mailbox.class);
                localCalendarFolders.put(mailbox.mServerId, mailbox);
            }
        } catch (Exception e) {
            Ms365LogUtils.e("getLocalFolder error", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return localCalendarFolders;
    }

    /**
     * Appends each option as an encoded query parameter, in list order, using the value's
     * toString. For example, an option named n with value v turns the base URL into base?n=v.
     */
    static String buildUrlWithOptions(final String urlString, final List<Option> options) {
        final HttpUrl.Builder builder = HttpUrl.parse(urlString).newBuilder();

        for (final Option option : options) {
            builder.addQueryParameter(option.getName(), option.getValue().toString());
        }

        return builder.build().toString();
    }
}
