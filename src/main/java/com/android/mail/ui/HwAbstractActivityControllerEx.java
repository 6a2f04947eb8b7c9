/*
 * Puts a draft-sync hook behind a factory. getInstance returns the object
 * HwExtensionUtils.createObj gives for this class, or a plain instance when that is null, and the
 * plain instance's triggerDraftSync does nothing.
 */
package com.android.mail.ui;

import android.content.Context;
import android.net.Uri;

import com.android.email.providers.Folder;
import com.huawei.extension.HwExtensionUtils;

public class HwAbstractActivityControllerEx {

    public static HwAbstractActivityControllerEx getInstance() {
        HwAbstractActivityControllerEx controller = (HwAbstractActivityControllerEx) HwExtensionUtils.createObj(HwAbstractActivityControllerEx.class);
        return controller == null ? new HwAbstractActivityControllerEx() : controller;
    }

    public void triggerDraftSync(Context context, Folder folder, Uri folderUri, AsyncRefreshTask asyncRefreshTask) {}
}
