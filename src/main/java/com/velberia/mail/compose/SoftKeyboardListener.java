/*
 * Watches the activity's decor view for keyboard show and hide by comparing the visible window
 * height on each global layout pass against a stored baseline. The first pass only records the
 * baseline; after that, a change larger than THRESHOLD pixels is reported to the OnChangeListener
 * with the height difference, and the baseline moves to the new height. The constructor builds the
 * layout callback, and attach() must be called to register it; detach() removes it. If the
 * activity is already dead, mView stays null and attach() and detach() do nothing.
 */
package com.velberia.mail.compose;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velberia.email.activity.ActivityHelper;
import com.velberia.log.utils.LogUtils;

/**
 * 软键盘显示监听
 */
public class SoftKeyboardListener {
    /**
     * Decor view whose visible display frame is measured; null when the constructor bailed out on
     * a dead activity.
     */
    private View mView;
    /**
     * Last accepted visible height in pixels; zero means no baseline has been taken yet.
     */
    private int mHeight;
    private OnChangeListener mChangeListener;
    /**
     * Minimum height change in pixels that counts as a keyboard event; smaller changes are ignored
     * without moving the baseline, so a 2000 to 1900 drop is skipped but a later drop to 1700
     * reports 300.
     */
    private static final int THRESHOLD = 200;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    public void   attach(){
        if(mView == null){
            return;
        }
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }
    public void   detach(){
        if(mView != null){
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }
    /**
     * Returns early for a dead activity, which leaves both mView and mGlobalLayoutListener null.
     */
    public SoftKeyboardListener(Activity activity){
        if(ActivityHelper.isActivityDead(activity)) {
            LogUtils.w(LogUtils.TAG,"The activity is dead!");
            return;
        }
        mView = activity.getWindow().getDecorView();
        mGlobalLayoutListener = () -> {
            Rect rect = new Rect();
            try {
                mView.getWindowVisibleDisplayFrame(rect);
                //当前可见区域
                int currHeight = rect.height();
                // The first layout pass only seeds the baseline and reports nothing.
                if (mHeight == 0) {
                    mHeight = currHeight;
                    return;
                }
                if (mHeight == currHeight) {
                    return;
                }
                // Example: baseline 2000 and current 1200 gives 800 > 200, so onChange(true, 800)
                // fires and the baseline becomes 1200.
                if (mHeight - currHeight > THRESHOLD) {//软键盘显示中
                    //回调
                    if (mChangeListener != null) {
                        mChangeListener.onChange(true, mHeight - currHeight);
                    }
                    mHeight = currHeight;
                } else if (currHeight - mHeight > THRESHOLD) {//软键盘隐藏中
                    //回调
                    if (mChangeListener != null) {
                        mChangeListener.onChange(false, currHeight - mHeight);
                    }
                    mHeight = currHeight;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        };
    }
    /**
     * The layout callback reads this field on every pass, so the listener can be set or replaced
     * before or after attach().
     */
    public void setChangeListener(OnChangeListener changeListener) {
        mChangeListener = changeListener;
    }
    public interface OnChangeListener {
        void onChange(boolean isShow, int offset);
    }
}
