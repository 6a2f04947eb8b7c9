/*
 * Receives command results and messages from the push SDK. Command results update the shared
 * RegBean singleton: a failed register marks registration failed, and a successful topic subscribe
 * or unsubscribe passes the topic argument to RegBean's pending add or delete list. Each message's
 * content goes to the MainEngine singleton for parsing, and MainEngine is created first if it is
 * missing. One exact payload also starts a background sync of accounts whose protocol contains
 * "graph", and one connectivity-test string is only logged.
 */
package com.velberia.pushmessage;

import com.velberia.mail.utils.AsyncExecutors;

import android.content.Context;

import com.email.sdk.provider.Account2;
import com.email.sdk.utility.AccountSyncHelper;
import com.android.email.EmailApplication;
import com.velberia.pushserver.beans.RegBean;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import logging.Logger2;

import com.velberia.pushserver.engine.MainEngine;

import com.velberia.pushmessage.serverimpl.InfoImpl;
import com.velberia.pushmessage.serverimpl.SettingsImpl;

import java.util.List;

/**
 * MiPush的广播接收器
 */
public class MIReceiver extends PushMessageReceiver {

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        Logger2.debug("MiPusher", "onCommandResult command: " + command);
        // Push服务注册接口
        if ("register".equals(command)) {
            // Only a nonzero result code counts as failure. hasInstance keeps this path from
            // calling getInstance when no RegBean exists.
            if (message.getResultCode() != 0L) {
                if (RegBean.hasInstance()) {
                    RegBean.getInstance().registerFailed();
                }
            }
            //Push服务设置别名接口
        } else if ("set-alias".equals(command)) {
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Only the first command argument is passed on, and an empty argument list is
                // skipped.
                if (message.getCommandArguments().size() > 0) {
                    String arg = message.getCommandArguments().get(0);
                    RegBean.getInstance().popAddTopics(arg);
                }
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                if (message.getCommandArguments().size() > 0) {
                    String arg = message.getCommandArguments().get(0);
                    RegBean.getInstance().popDeleteTopics(arg);
                }
            }
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        String info = message.getContent();
        Logger2.debug("MiPusher", "onReceiveMessage info: " + info);

        // This is an exact match on the whole content, so a payload that differs only in spaces or
        // quotes does not start the sync.
        String testPush = "{c1:10,c2:{msg:''}}";
        if (testPush.equals(info)) {
            // The sync runs on the shared executor so the callback does not wait for it. The same
            // content still goes on to the MainEngine check and parse below.
            AsyncExecutors.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<Account2> accounts = Account2.Companion.getAllAccounts();
                    for (Account2 account : accounts) {
                        if (account.getProtocol().contains("graph")) {
                            AccountSyncHelper.INSTANCE.sync(account);
                        }
                    }
                }
            });
        }
        // MainEngine is created here, once, so the parse call below always has an instance. It is
        // built from the application instance and new Info and Settings implementations.
        if (!MainEngine.hasInstance()) {
            MainEngine.createInstance(EmailApplication.getInstance(), new InfoImpl(), new SettingsImpl(context), null);
        }
        try {
            // for push server test
            if ("mi_push_connect_test_123qwe".equals(info)) {
                Logger2.debug("MiPusher", "push system connect success !");
                return;
            }
            MainEngine.getInstance().parse(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
