/*
 * Holds two separate helpers for the soft keyboard. The first registers a global layout callback
 * on an activity's decor view that reports the keyboard as visible whenever the visible frame
 * covers less than 80% of the decor height. The second maps an input method identifier string to a
 * fixed keyboard-to-window ratio. It picks between a tablet table and a phone table using
 * Utils.useTabletUI. The two helpers share no state.
 */
package com.velberia.mail.compose;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velberia.mail.utils.Utils;

/**
 * 软键盘显示监听
 */
public class SoftKeyboardUtil {
    public static final String TAG = "SoftKeyboardUtil";

    /**
     * The listener is called on every global layout pass, so it can receive the same visibility
     * value many times in a row. The observer callback is not returned to the caller.
     */
    public static void addOnSoftKeyBoardVisibleListener(final Activity activity, final OnSoftKeyBoardVisibleListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //判断软件盘是否弹出
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // Example: a visible frame 1400 pixels tall in a 2000-pixel decor gives 0.7,
                // reported as visible; 1800 gives 0.9, reported as hidden. A decor height of zero
                // yields Infinity or NaN, and both compare false, so the keyboard is reported
                // hidden.
                double dh = ((double)(r.bottom - r.top)) / (double)decorView.getHeight();
                boolean isVisible = (dh < 0.8);
                listener.onSoftKeyBoardVisible(isVisible);
            }
        });
    }

    public interface OnSoftKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible);
    }

    // 搜狗输入法的测量值。
    private static final double sogouSoftKeyScale = 0.430;
    // 百度输入法(小米版)的测量值。
    private static final double baiduMISoftKeyScale = 0.423;
    // 百度输入法的测量值。
    private static final double baiduSoftKeyScale = 0.435;
    // 谷歌输入法的测量值。
    private static final double googleSoftKeyScale = 0.406;
    // 讯飞输入法的测量值。
    private static final double iflytekSoftKeyScale = 0.429;
    // cootek输入法的测量值。
    private static final double cootekSoftKeyScale = 0.467;
    // QQ输入法的测量值。
    private static final double qqSoftKeyScale = 0.4526;

    // pad上的各输入法的测量值。
    private static final double padSogouSoftKeyScale = 0.3598;
    private static final double padBaiduMISoftKeyScale = 0.4321;
    private static final double padBaiduSoftKeyScale = 0.3374;
    private static final double padGoogleSoftKeyScale = 0.3437;
    private static final double padIflytekSoftKeyScale = 0.4218;
    private static final double padCootekSoftKeyScale = 0.3891;
	
	/**
     * 根据输入法InPutMethodName获取软键盘占窗口的比例。
     */
    public static double getSoftKeyScaleInWindow(String InPutMethodName, Context context) {
        // Phone fallback: it is kept when no phone prefix matches, while the tablet branch always
        // overwrites it, falling back to 0.38065.
        double SoftKeyScaleInWindow = 0.4346571428571428;
        // The tablet table has no entry for the "com.tencent." prefix, so such an identifier gets
        // the tablet fallback there.
        if (Utils.useTabletUI(context.getResources())) {
            if (InPutMethodName.contains("com.sohu.")) {//搜狗输入法
                SoftKeyScaleInWindow = padSogouSoftKeyScale;
            } else if (InPutMethodName.equals("com.baidu.padinput_mi/.ImeService")) {//百度小米版
                SoftKeyScaleInWindow = padBaiduMISoftKeyScale;
            } else if (InPutMethodName.contains("com.baidu.")) {//百度
                SoftKeyScaleInWindow = padBaiduSoftKeyScale;
            } else if (InPutMethodName.contains("com.google.")) {//谷歌
                SoftKeyScaleInWindow = padGoogleSoftKeyScale;
            } else if (InPutMethodName.contains("com.iflytek.")) {//讯飞
                SoftKeyScaleInWindow = padIflytekSoftKeyScale;
            } else if (InPutMethodName.contains("com.cootek.")) {//cootek
                SoftKeyScaleInWindow = padCootekSoftKeyScale;
            } else {
                // 其他输入法取默认值
                SoftKeyScaleInWindow = 0.38065;
            }
        } else {
            if (InPutMethodName.contains("com.sohu.")) {
                SoftKeyScaleInWindow = sogouSoftKeyScale;
            } else if (InPutMethodName.equals("com.baidu.input_mi/.ImeService")) {
                SoftKeyScaleInWindow = baiduMISoftKeyScale;
            } else if (InPutMethodName.contains("com.baidu.input")){
                SoftKeyScaleInWindow = baiduSoftKeyScale;
            } else if (InPutMethodName.contains("com.google.")) {
                SoftKeyScaleInWindow = googleSoftKeyScale;
            } else if (InPutMethodName.contains("com.tencent.")){
                SoftKeyScaleInWindow = qqSoftKeyScale;
			} else if (InPutMethodName.contains("com.iflytek.")){
                SoftKeyScaleInWindow = iflytekSoftKeyScale;
            } else if (InPutMethodName.contains("com.cootek.")){
                SoftKeyScaleInWindow = cootekSoftKeyScale;
            }
        }
        return SoftKeyScaleInWindow;
    }
}
