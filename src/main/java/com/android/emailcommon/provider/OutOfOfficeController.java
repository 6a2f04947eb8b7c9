package com.android.emailcommon.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.emailcommon.eas.ExchangeContent;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.exchange.eas.EasGetOOFSettings;
import com.android.exchange.eas.EasSetOOFSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads and writes an Exchange account's out-of-office setting (written from the Huawei build's
 * out-of-office screen): on the server through the Exchange Settings command (EasGetOOFSettings,
 * EasSetOOFSettings), and the last one read or saved kept in memory for the screen, as the
 * program's provider has no table for it. A server call reports to the callback with status 0 on
 * success, else the command's result.
 */
public class OutOfOfficeController {
    /** The body type asked for when reading the replies: text. */
    private static final int BODY_TYPE_TEXT = 0;

    private static final Map<Long, OutOfOfficeSetting> SETTINGS = new HashMap<>();

    /** The account's last known setting, or null when none was read or saved yet. */
    public static synchronized OutOfOfficeSetting getOutOfOfficeSettingByAccountId(Context context,
            long accountId) {
        return SETTINGS.get(accountId);
    }

    /** Keeps the setting as the account's current one. */
    public static synchronized void updateOutOfOffice(Context context, OutOfOfficeSetting setting) {
        SETTINGS.put(setting.mAccountId, setting);
    }

    /** Reads the setting from the server (on the caller's thread) and keeps it. */
    public static void getOutOfOfficeSettingFromServer(Context context, long accountId,
            IEmailServiceCallback callback) throws RemoteException {
        int status = -1;
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account != null) {
            EasGetOOFSettings operation = new EasGetOOFSettings(context, account, BODY_TYPE_TEXT);
            int result = operation.performOperation();
            Bundle data = operation.getOofParseResult();
            ExchangeContent.OofSettings oof = data == null ? null
                    : (ExchangeContent.OofSettings) data.getParcelable("oof_data");
            if (result == 1 && oof != null) {
                updateOutOfOffice(context, fromOofSettings(accountId, oof));
                status = 0;
            } else {
                status = result;
            }
        }
        callback.getOutOfOfficeSettingsStatus(accountId, status);
    }

    /** Writes the setting to the server (on the caller's thread). */
    public static void setOutOfOfficeSettingToServer(Context context, OutOfOfficeSetting setting,
            IEmailServiceCallback callback) throws RemoteException {
        int status = -1;
        Account account = Account.restoreAccountWithId(context, setting.mAccountId);
        if (account != null) {
            int result = new EasSetOOFSettings(context, account, toOofSettings(setting))
                    .performOperation();
            status = result == 1 ? 0 : result;
        }
        callback.setOutOfOfficeSettingsStatus(setting.mAccountId, status);
    }

    private static SimpleDateFormat serverDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return serverDateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String bodyType(int type) {
        return EasSetOOFSettings.getOOFBodyType(type);
    }

    private static int bodyType(String type) {
        return "HTML".equals(type) ? 1 : 0;
    }

    private static OutOfOfficeSetting fromOofSettings(long accountId, ExchangeContent.OofSettings oof) {
        OutOfOfficeSetting setting = new OutOfOfficeSetting();
        setting.mAccountId = accountId;
        setting.mStatus = oof.mOofState;
        setting.mStartTime = parseDate(oof.mStartTime);
        setting.mEndTime = parseDate(oof.mEndTime);
        setting.mAppliesToInternalEnable = oof.mInternalEnabled != 0;
        setting.mAppliesToInternalBody = oof.mInternalReplyMessage;
        setting.mAppliesToInternalBodyType = bodyType(oof.mInternalBodyType);
        setting.mAppliesToExternalKnownEnable = oof.mExternalEnabled != 0;
        setting.mAppliesToExternalKnownBody = oof.mExternalReplyMessage;
        setting.mAppliesToExternalKnownBodyType = bodyType(oof.mExternalBodyType);
        setting.mAppliesToExternalUnknownEnable = oof.mExternalUnknownEnabled != 0;
        setting.mAppliesToExternalUnknownBody = oof.mExternalUnknownReplyMessage;
        setting.mAppliesToExternalUnknownBodyType = bodyType(oof.mExternalUnknownBodyType);
        return setting;
    }

    private static ExchangeContent.OofSettings toOofSettings(OutOfOfficeSetting setting) {
        ExchangeContent.OofSettings oof = new ExchangeContent.OofSettings();
        oof.mOofState = setting.mStatus;
        SimpleDateFormat format = serverDateFormat();
        oof.mStartTime = setting.mStartTime == null ? null : format.format(setting.mStartTime);
        oof.mEndTime = setting.mEndTime == null ? null : format.format(setting.mEndTime);
        oof.mInternalEnabled = setting.mAppliesToInternalEnable ? 1 : 0;
        oof.mInternalReplyMessage = setting.mAppliesToInternalBody;
        oof.mInternalBodyType = bodyType(setting.mAppliesToInternalBodyType);
        oof.mExternalEnabled = setting.mAppliesToExternalKnownEnable ? 1 : 0;
        oof.mExternalReplyMessage = setting.mAppliesToExternalKnownBody;
        oof.mExternalBodyType = bodyType(setting.mAppliesToExternalKnownBodyType);
        oof.mExternalUnknownEnabled = setting.mAppliesToExternalUnknownEnable ? 1 : 0;
        oof.mExternalUnknownReplyMessage = setting.mAppliesToExternalUnknownBody;
        oof.mExternalUnknownBodyType = bodyType(setting.mAppliesToExternalUnknownBodyType);
        return oof;
    }
}
