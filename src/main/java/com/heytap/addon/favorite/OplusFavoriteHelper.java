/*
 * Supplies the string keys for package name, error and returned data. Both branches of the static
 * initializer assign identical values, so the keys are the same whether VersionUtils.isAtLeastR()
 * holds or not.
 */
package com.heytap.addon.favorite;

import com.heytap.addon.utils.VersionUtils;

public class OplusFavoriteHelper {
    /*
     * 包名的key
     */
    public static String packageNameKey;
    /*
     * 请求错误的key
     */
    public static String resultErrorKey;
    /*
     * 返回数据的key
     */
    public static String resultDataKey;

    static {
        if (VersionUtils.isAtLeastR()) {
            packageNameKey = "package_name";
            resultErrorKey = "result_error";
            resultDataKey = "result_data";
        } else {
            packageNameKey = "package_name";
            resultErrorKey = "result_error";
            resultDataKey = "result_data";
        }
    }
}
