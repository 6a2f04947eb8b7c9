/*
 * Connects the app to the relay SDK so that mail data saved in MailPrefs can be sent to a
 * receiving device as an app intent. initialize must report support before the callback is
 * registered. After that, each time the SDK asks for data, the callback reads the relay account,
 * message, mailbox and timestamp from MailPrefs and packs them into a content URI. showRelayData,
 * cancelRelayData and isRelayEnable are thin wrappers over the same SDK singleton, and only
 * showRelayData is moved onto the common thread pool.
 */
package com.velberia.email;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.velberia.log.utils.LogUtils;
import com.velberia.mail.preferences.MailPrefs;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.xiaomi.mirror.AppCallback;
import com.xiaomi.mirror.MiuiRelaySdk;
import com.xiaomi.mirror.MiuiRelayType;

import java.util.ArrayList;

public class MiuiRelayUtils {
    private static final String TAG = "MiuiRelayUtils";

    /**
     * Query parameter names used in the relayed URI; the receiving side has to read the same keys.
     */
    public static final String RELAY_ACCOUNT_ADDRESS = "accountAddress";
    public static final String RELAY_MESSAGE_SERVER_ID = "messageServerId";
    public static final String RELAY_MAILBOX_SERVER_ID = "mailboxServerId";
    public static final String RELAY_MESSAGE_TIMESTAMP = "messageTimestamp";


    public static boolean initialize(Application application) {
        boolean isSupport = MiuiRelaySdk.getInstance().initialize(application);
        LogUtils.d(TAG, "Miui relay initialize isSupport :" + isSupport);
        // Clears the stored message and mailbox server ids so that relayed data cannot point at a
        // message saved before this start; the account address and timestamp are kept.
        if (isSupport) {
            MailPrefs.get(application).setRelayMessageServerId("");
            MailPrefs.get(application).setRelayMailboxServerId("");
            //在initialize方法调用后注册AppCallback。
            MiuiRelaySdk.getInstance().registerAppCallback(new AppCallback() {
                @Override
                public void onRelayEnable() {
                    LogUtils.d(TAG, "onSynergyEnable");
                }

                // 将当前邮件信息放入Bundle并同步给接收端
                @Override
                public void onRelayDataUpdate(Bundle bundle) {
                    LogUtils.d(TAG, "onSynergyRelayDataUpdate");
                    String relayAccountAddress = MailPrefs.get(application).getRelayAccountAddress();
                    String relayMessageServerId = MailPrefs.get(application).getRelayMessageServerId();
                    String relayMailboxServerId = MailPrefs.get(application).getRelayMailboxServerId();
                    long relayMessageTimeStamp = MailPrefs.get(application).getRelayMessageTimeStamp();
                    Uri uri = Uri.parse("content://reply.email.android.com").buildUpon()
                            .appendQueryParameter(RELAY_ACCOUNT_ADDRESS, relayAccountAddress)
                            .appendQueryParameter(RELAY_MESSAGE_SERVER_ID, relayMessageServerId)
                            .appendQueryParameter(RELAY_MAILBOX_SERVER_ID, relayMailboxServerId)
                            .appendQueryParameter(RELAY_MESSAGE_TIMESTAMP, String.valueOf(relayMessageTimeStamp))
                            .build();
                    ArrayList<String> packageNames = new ArrayList<>(1);
                    // Limits the relayed intent to this single package name.
                    packageNames.add("com.android.email");
                    // 需要同步的包名列表。
                    bundle.putStringArrayList("relay_intent_package_list", packageNames);
                    // 待传递的Uri。
                    bundle.putParcelable("relay_intent_uri", uri);
                    // Sends the filled bundle as an APP_INTENT relay, and the result is only
                    // logged.
                    boolean result = MiuiRelaySdk.getInstance().syncRelayData(MiuiRelayType.DataType.APP_INTENT, bundle);
                    LogUtils.d(TAG, "onSynergyRelayDataUpdate syncRelayData result:" + result);
                }

                @Override
                public void onRelayDisable() {
                    LogUtils.d(TAG, "onSynergyRelayDataUpdate");
                }
            });
        }
        return isSupport;
    }

    public static void onUnregisterAppCallback(Context context) {
        // Unregisters the callback that initialize registered.
        MiuiRelaySdk.getInstance().unRegisterAppCallback(context);
    }


    public static void showRelayData(final String appName) {
        // Posts the SDK call to the common thread pool, so the caller returns before the relay
        // data is shown.
        ThreadPoolUtil.getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                data.putString("relay_intent_description_string", appName);
                MiuiRelaySdk.getInstance().showRelayData(MiuiRelayType.DataType.APP_INTENT, data);
            }
        });
    }

    public static void cancelRelayData() {
        // Runs on the caller's thread, unlike showRelayData.
        MiuiRelaySdk.getInstance().cancelRelayData(MiuiRelayType.DataType.APP_INTENT);
    }

    public static boolean isRelayEnable() {
        return MiuiRelaySdk.getInstance().isRelayEnable();
    }
}
