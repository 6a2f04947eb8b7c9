/*
 * Reads Android system properties by reflection on the SystemProperties class, which is looked up
 * only once, when this class loads.
 */
package okhttp3.httpdns.utils;

import java.lang.reflect.Method;

public class SystemPropertiesReflect {

    /**
     * Null when the class cannot be found, e.g. on a plain JVM; getProperty then always returns
     * the default.
     */
    private static final Class<?> systemPropertiesClass = loadClass("android.os.SystemProperties");

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Ignore
            e.printStackTrace();
        }
        return null;
    }

    /**
     * システムプロパティを読み取る。取得できない場合は既定値を返す。
     */
    public static String getProperty(String key, String def) {
        Class<?> clazz = systemPropertiesClass;
        if (clazz == null) {
            return def;
        }
        String result = def;
        try {
            Method mtdGet = clazz.getMethod("get", new Class[]{ String.class, String.class });
            // A reflection failure keeps def; a successful call returns whatever get(key, def)
            // gives back.
            result = (String) mtdGet.invoke(null, key, def);
        } catch (Throwable ex) {
            // Ignore
        }
        return result;
    }
}
