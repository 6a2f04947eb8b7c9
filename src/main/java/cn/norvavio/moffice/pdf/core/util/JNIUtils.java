/*
 * Supplies zero-valued native handle holders, either a boxed Long or a one-slot long array.
 */
package cn.norvavio.moffice.pdf.core.util;

public class JNIUtils {

    public static Long initialNativeHandle() {
        return new Long(0L);
    }

    public static long[] initialNativeHandleArray() {
        return new long[1];
    }
}
