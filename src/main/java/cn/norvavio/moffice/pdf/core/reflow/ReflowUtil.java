/*
 * Shared monitor objects; PageNumberDrawer draws onto reflow bitmaps while holding BITMAP_LOCK.
 */
package cn.norvavio.moffice.pdf.core.reflow;

public class ReflowUtil {

    // 重排全局锁
    public static final Object REFLOW_LOCK = new Object();

    public static final Object BITMAP_LOCK = new Object();
}
