/*
 * Maps the four cloud type codes to AzureInfo entries in a table filled once at class load, and
 * offers lookups by code. getAzureInfo returns null for a code with no entry, while the three
 * endpoint and config getters throw IllegalArgumentException instead. Only the global and China
 * entries point at raw auth config files; the other two carry -1.
 */
package com.velberia.mail.graph.auth.azure;

import com.velberia.mail.graph.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc： azure 信息提供类
 */
public class AzureProvider {

    public static final int TYPE_GLOBAL  = 1; // 国际
    public static final int TYPE_CN  = 2; // 中国
    public static final int TYPE_DE  = 3; // 德国
    public static final int TYPE_US  = 4;


    public static final String COM_LOGIN = "https://login.microsoftonline.com";

    public static final String COM_SERVICE = "https://graph.microsoft.com";

    public static final String CN_LOGIN = "https://login.chinacloudapi.cn";

    public static final String CN_SERVICE = "https://microsoftgraph.chinacloudapi.cn";

    public static final String DE_LOGIN = "https://login.microsoftonline.de";

    public static final String DE_SERVICE = "https://graph.microsoft.de";

    public static final String US_LOGIN = "https://login.microsoftonline.us";

    public static final String US_SERVICE = "https://graph.microsoft.us";


    /**
     * Filled only in the static block below and keyed by the TYPE_ codes, so any other int finds
     * nothing, including the -1 that ApiUtils.getAzuretype returns for an account with no saved
     * type.
     */
    private static Map<Integer, AzureInfo> azureInfoMap;


    static {
        azureInfoMap = new HashMap<>();
        azureInfoMap.put(TYPE_GLOBAL,new AzureInfo(COM_LOGIN,COM_SERVICE,R.raw.com_auth_config_multiple_account));

        azureInfoMap.put(TYPE_CN,new AzureInfo(CN_LOGIN,CN_SERVICE,R.raw.cn_auth_config_multiple_account));

        // No raw config resource is given for these two clouds, so getAzureConfigResId yields -1
        // for TYPE_DE and TYPE_US, and callers must test for it before loading a resource.
        azureInfoMap.put(TYPE_DE,new AzureInfo(DE_LOGIN,DE_SERVICE,-1));
        azureInfoMap.put(TYPE_US,new AzureInfo(US_LOGIN,US_SERVICE,-1));
    }

    /**
     * 获取type 相对应的azureInfo
     * @param type
     * @return
     */
    public static AzureInfo getAzureInfo(int type){
        return azureInfoMap.get(type);
    }

    /**
     * 获取login endpoint
     * @param type
     * @return
     */
    public static String getAzureLoginEndpoint(int type){
        AzureInfo azureInfo = getAzureInfo(type);
        if (azureInfo ==null){
            throw new IllegalArgumentException("type is Unavailable!");
        }
        return azureInfo.getLoginEndPoint();
    }

    /**
     * 获取api service endpoint
     * @param type
     * @return
     */
    public static String getAzureServiceEndpoint(int type){
        AzureInfo azureInfo = getAzureInfo(type);
        if (azureInfo ==null){
            throw new IllegalArgumentException("type is Unavailable!");
        }
        return azureInfo.getServiceEndPoint();
    }


    /**
     * 获取配置文件id
     * @param type
     * @return
     */
    public static int getAzureConfigResId(int type){
        AzureInfo azureInfo = getAzureInfo(type);
        if (azureInfo ==null){
            throw new IllegalArgumentException("type is Unavailable!");
        }
        return azureInfo.getConfigResId();
    }




}
