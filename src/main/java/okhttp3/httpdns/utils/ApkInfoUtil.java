/*
 * Reads a region code once, at class load, from a system property, and checks whether it equals
 * CN.
 */
package okhttp3.httpdns.utils;

public class ApkInfoUtil {

    public static final String regionCode = readRegionCode();

    /**
     * 读取 ro.oppo.version 作为地区码, 为空时默认 "CN"
     */
    private static String readRegionCode() {
        String property = SystemPropertiesReflect.getProperty("ro.oppo.version", "CN");
        LogUtil.logDebug("Util", "getRegionCode:" + property);
        // An empty property value also falls back to CN, not just the default passed to
        // getProperty.
        return property == null || property.length() == 0 ? "CN" : property;
    }

    public static boolean isChinaRegion() {
        return "CN".equals(regionCode);
    }
}
