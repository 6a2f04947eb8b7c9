/*
 * Holds one cloud's login endpoint, base service endpoint and raw auth config resource id, as
 * built by AzureProvider's static table.
 */
package com.velberia.mail.graph.auth.azure;

public class AzureInfo {

    public static final String GRAPH_SERVICE_VERSION_PATH = "/v1.0";

    /**
     * azure 认证api地址
     */
    private  String loginEndPoint;

    /**
     * azure服务api地址
     */
    private  String serviceEndPoint;

    /**
     *  raw 认证配置文件id
     */
    private final int configResId;

    public AzureInfo(String loginEndPoint, String serviceEndPoint, int configResId) {
        this.loginEndPoint = loginEndPoint;
        this.serviceEndPoint = serviceEndPoint;
        this.configResId = configResId;
    }

    public String getLoginEndPoint() {
        return loginEndPoint;
    }

    /**
     * The stored service endpoint is the bare host, and the version path is appended on every
     * call, so callers get base plus "/v1.0" and must not add it again.
     */
    public String getServiceEndPoint() {
        return serviceEndPoint +GRAPH_SERVICE_VERSION_PATH;
    }

    public int getConfigResId() {
        return configResId;
    }
}
