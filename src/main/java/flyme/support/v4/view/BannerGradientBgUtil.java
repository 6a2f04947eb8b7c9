/*
 * Holds a screen top shared with the layout listener; -1 until first recorded.
 */
package flyme.support.v4.view;

public class BannerGradientBgUtil {
    static int anchorTop = -1;
}
