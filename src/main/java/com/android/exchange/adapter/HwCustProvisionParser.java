/*
 * Base provisioning-parser hooks whose defaults change nothing: the storage check echoes its
 * input, policy customization does nothing, and no unsupported entry is ever added.
 */
package com.android.exchange.adapter;

import android.content.Context;

import com.android.emailcommon.provider.Policy;

import java.util.ArrayList;

public class HwCustProvisionParser {
    public boolean hasRemovableStorage(Context context, boolean value) {
        return value;
    }

    public void customizeParseProvisionDocWbxml(Policy policy, String val) {
    }

    public boolean addManualSyncRoamingToUnsupported(Policy policy,
            ArrayList<Integer> unsupportedList) {
        return false;
    }
}
