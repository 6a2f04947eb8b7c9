package okhttp3.httpdns.utils;

public class ApkInfoUtil {

    /**
     * Read once when the class loads; later property changes are not seen.
     */
    public static final String regionCode = readRegionCode();

    /**
     * 读取 ro.oppo.version 作为地区码, 为空时默认 "CN"
     */
    private static String readRegionCode() {
        String s = SystemPropertiesReflect.getProperty("ro.oppo.version", "CN");
        LogUtil.logDebug("Util", "getRegionCode:" + s);
        // Both a missing property and an empty value fall back to "CN".
        return s == null || s.length() == 0 ? "CN" : s;
    }

    public static boolean isChinaRegion() {
        return "CN".equals(regionCode);
    }
}
