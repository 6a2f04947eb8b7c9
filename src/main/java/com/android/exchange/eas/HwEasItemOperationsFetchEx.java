package com.android.exchange.eas;

import com.android.exchange.adapter.Serializer;
import com.huawei.extension.HwExtensionUtils;

import java.io.IOException;

public class HwEasItemOperationsFetchEx {
    /**
     * obtain the HwEasItemOperationsFetchEx instance
     * @return HwEasItemOperationsFetchExImpl
     */
    public static HwEasItemOperationsFetchEx getInstance() {
        // first get HwEasItemOperationsFetchExImpl
        HwEasItemOperationsFetchEx fetchEx = (HwEasItemOperationsFetchEx) HwExtensionUtils.createObj(
                HwEasItemOperationsFetchEx.class);
        // get from HwEasItemOperationsFetchExImpl fail
        if (fetchEx == null) {
            // Falls back to this base class, which adds no entry.
            fetchEx = new HwEasItemOperationsFetchEx();
        }
        return fetchEx;
    }

    /**
     * add entry for itemoperation, support smime email
     * @param serializer use for send itemoperation request
     * @return if same is secured return true, or else return false
     * @throws IOException
     */
    public boolean setEntry(Serializer serializer, boolean isSecured) throws IOException {
        // Base version writes nothing and returns false.
        return false;
    }
}
