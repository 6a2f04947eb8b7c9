/*
 * Gathers timing data for each received message and passes it to up to two recorders, switched by
 * the flags that canCollect sets. A per-device, per-address uuid keys both the upload gate and a
 * stored start timestamp, and it goes into every record. Messages that fail the gate, or that
 * arrived before the start timestamp, are dropped before any record is built. Both flags start
 * false, so canCollect must run on the same instance before collectReceiveInfo can record
 * anything.
 */
package com.norvavio.mail.analysis;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.receivetime.ReceiveTime;
import com.velberia.email.receivetime.TimeAnalysePrefs;
import com.velberia.email.receivetime.TimeAnalyzer;
import com.velberia.email.receivetime.Uploader;
import com.velberia.email.receivetime.info.ReceiveInfo;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.AppDeviceInfo;
import com.velberia.emailcommon.utility.AndroidAccountUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mailstat.Utility;

public class RTimeCollector {
    /**
     * Set only by canCollect from Uploader.needUpload; turns on the ReceiveTime branch, which also
     * needs a matching header id.
     */
    private boolean upload;
    /**
     * Set only by canCollect from TimeAnalyzer.needUpload; turns on the ReceiveInfo branch.
     */
    private boolean upload2;

    public void collectReceiveInfo(Account account, Context cnxt, String headerId, String messageId, long receiveTime) {
        String protocol;
        String osVersion;
        int syncInterval;
        int netWorkType;
        int syncFlag;
        String domain;
        String uuid = Uploader.getUuid(MailPrefs.get(cnxt.getApplicationContext()).getDeviceId(),
                account.mEmailAddress);
        TimeAnalyzer analyzer = new TimeAnalyzer();
        // Checked before either flag, so a refused uuid stops both branches.
        if (!analyzer.canUpload(cnxt, uuid)) {
            return;
        }
        long startTimeStamp = TimeAnalysePrefs.getInstance(cnxt.getApplicationContext()).getTimeStamp(uuid);
        long createTime = System.currentTimeMillis();
        // Only messages received at or after the stored start time are kept: with a start of 1000
        // and a receiveTime of 900 the method returns, and a start later than the clock also
        // returns.
        if (startTimeStamp > System.currentTimeMillis() || startTimeStamp > receiveTime) {
            return;
        }
        protocol = account.getProtocol(cnxt);
        String androidVersion = Build.VERSION.RELEASE;
        // The vendor version and the Android release are joined by one space; only the ReceiveInfo
        // branch uses the combined string.
        osVersion = Utility.getMIUIVersion() + " " + androidVersion;
        syncInterval = account.getSyncInterval();
        netWorkType = NetworkUtils.getNetWorkType();
        String appVersion = AppDeviceInfo.getTheAppDeviceInfo(cnxt).getAppVersionName();
        if (upload && headerId != null && headerId.contains("-wpsmail-")) {
            // Splits on "-" and parses the third part as the send time, e.g. "abc-wpsmail-1500"
            // gives 1500. A missing or non-numeric part skips the record.
            long sendTime;
            try {
                sendTime = Long.parseLong(headerId.split("-")[2]);
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                sendTime = -1;
            }
            if (sendTime != -1) {
                ReceiveTime time = new ReceiveTime(uuid, messageId, receiveTime, createTime, sendTime, sendTime, appVersion, protocol, syncInterval, androidVersion, netWorkType);
                Uploader.record(time, cnxt);
            }
        }
        if (upload2) {
            domain = account.getDomain();
            // Bit 1 (value 2) is master sync and bit 0 (value 1) is sync for this account on
            // EmailContent.AUTHORITY, so both on gives 3 and master only gives 2.
            syncFlag = (ContentResolver.getMasterSyncAutomatically() ? 1 << 1 : 0)
                    + (ContentResolver.getSyncAutomatically(
                    AndroidAccountUtils.getAndroidAccountByCommonAccount(cnxt, account),
                    EmailContent.AUTHORITY) ? 1 : 0);
            // A fresh analyzer is used for recording; the one built for the canUpload check is
            // dropped.
            analyzer = new TimeAnalyzer();
            ReceiveInfo receiveInfo = new ReceiveInfo();
            receiveInfo.setUuid(uuid);
            receiveInfo.setCrTime(createTime);
            receiveInfo.setSrTime(receiveTime);
            receiveInfo.setAppVersion(appVersion);
            receiveInfo.setProtocol(protocol);
            receiveInfo.setOsVersion(osVersion);
            receiveInfo.setNetWorkType(netWorkType);
            receiveInfo.setFrequency(syncInterval);
            receiveInfo.setSyncFlag(syncFlag);
            receiveInfo.setDomain(domain);

            analyzer.record(receiveInfo, cnxt);
        }
    }

    /**
     * Re-reads both flags on every call and reports whether either recorder wants data, which is
     * the precondition for collectReceiveInfo to record anything.
     */
    public boolean canCollect(Context cnxt) {
        upload = Uploader.needUpload();
        upload2 = TimeAnalyzer.needUpload(cnxt);
        return upload || upload2;
    }
}
