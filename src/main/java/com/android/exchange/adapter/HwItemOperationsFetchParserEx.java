/*
 * Default, do-nothing version of the item-operations fetch parser hooks. getInstance asks
 * HwExtensionUtils.createObj for an implementation of this class and falls back to a plain
 * instance, so callers can always call the hooks safely. The three hooks here have empty bodies;
 * any behaviour comes from an object createObj supplies.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.huawei.extension.HwExtensionUtils;

import java.util.ArrayList;

public class HwItemOperationsFetchParserEx {
    public static HwItemOperationsFetchParserEx getInstance(){
        // The result is cast to this class, so whatever createObj returns must be this type or a
        // subclass.
        HwItemOperationsFetchParserEx hwItemOperationsFetchParserEx = (HwItemOperationsFetchParserEx) HwExtensionUtils.createObj(HwItemOperationsFetchParserEx.class);
        if(hwItemOperationsFetchParserEx == null){
            return new HwItemOperationsFetchParserEx();
        }
        return hwItemOperationsFetchParserEx;
    }

    /**
     * Does nothing here; the ops list and msgBuilder are left untouched.
     */
    public void updateInLineAttachments(Context mContext, Account mAccount, EmailContent.Message msg, ArrayList<ContentProviderOperation> ops,
                                        ContentProviderOperation.Builder msgBuilder){
    };
    public void storeCachedMessage(EmailContent.Message msg,Context mContext,String protocol){};
    public void updateSecurity(EmailContent.Message msg, ContentProviderOperation.Builder msgBuilder){};
}
