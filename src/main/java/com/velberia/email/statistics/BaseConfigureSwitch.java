/*
 * Base for configuration switches. It holds a type code, -1 until assigned, and builds the common
 * request parameters (channel, version code and version name) from the AppDeviceInfo singleton.
 */
package com.velberia.email.statistics;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class BaseConfigureSwitch {

    protected static final int GMAIL_PROXY_SWITCH = 110;

    protected static final String PARAMETER_VERSION_CODE = "versionCode";
    protected static final String PARAMETER_VERSION_NAME = "versionName";
    protected static final String PARAMETER_CHANNEL = "channel";
    protected static final String PARAMETER_TYPE = "type";


    /**
     * -1 means no type has been assigned.
     */
    protected int mType = -1;

    protected Map<String, String> getBaseParams(Context context){
        // TreeMap keeps the keys sorted, so iteration always yields channel, versionCode,
        // versionName in that order.
        TreeMap<String, String> params = new TreeMap<String, String>();
        AppDeviceInfo appeviceInfo = AppDeviceInfo.getTheAppDeviceInfo(context);
        params.put(PARAMETER_CHANNEL, appeviceInfo.getAppChannelName());
        params.put(PARAMETER_VERSION_CODE, String.valueOf(appeviceInfo.getAppVersionCode()));
        params.put(PARAMETER_VERSION_NAME, appeviceInfo.getAppVersionName());

        return params;
    }

}
