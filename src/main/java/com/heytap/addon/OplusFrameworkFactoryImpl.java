package com.heytap.addon;

import android.common.ColorFrameworkFactory;

import com.heytap.addon.utils.VersionUtils;

public class OplusFrameworkFactoryImpl {

    private ColorFrameworkFactory colorFactory;
    private oplus.android.OplusFrameworkFactoryImpl oplusFactory;

    /**
     * Exactly one of the two fields is set, chosen by VersionUtils.isAtLeastR(); the other stays null.
     */
    public OplusFrameworkFactoryImpl() {
        if (VersionUtils.isAtLeastR()) {
            oplusFactory = (oplus.android.OplusFrameworkFactoryImpl) oplus.android.OplusFrameworkFactoryImpl.getInstance();
        } else {
            colorFactory = ColorFrameworkFactory.getInstance();
        }
    }
}
