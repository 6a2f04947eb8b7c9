/*
 * Routes rear touch gestures to the message screens through one shared instance. register binds
 * the instance to a UIControllerBase and an activity and installs it as the window's RearCallback;
 * unRegister removes it and clears all state. Each fling first recalculates the mode from which
 * fragments are installed and visible. Vertical flings page the message body's RigidWebView up or
 * down. Horizontal flings page it sideways, or move to the neighbouring message with a toast when
 * the page cannot move; flings in any other mode, and all other callbacks, return false.
 */
package com.android.email.activity;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.email.view.RigidWebView;
import com.android.emailcommon.logger.LL;
import com.pantech.view.RearCallback;
import com.pantech.view.RearTouch;

public class RearTouchController implements RearCallback {
    /**
     * While this stays false, as initialized, horizontal flings page the body first and move to
     * another message only when paging fails.
     */
    private static boolean MESSAGE_VIEW_DIRECT_MOVE_TO_PREV_NEXT = false;
    /**
     * Shared instance, created on first use by getInstance and kept in a static field.
     */
    private static RearTouchController mRearTouchController = null;
    private UIControllerBase mUIController;
    private RigidWebView mWebView;
    private Activity mActivity;
    /**
     * Mode values; rear flings act only in MESSAGE_VIEW_VISIBLE.
     */
    private int NON_ATTACH = 0, MESSAGE_VIEW_VISIBLE = 1, MESSAGE_LIST_VISIBLE = 2;
    private int mMode  = NON_ATTACH;
    private Toast mToast = null;

    private RearTouchController(){

    }
    public static RearTouchController getInstance(){
        if (mRearTouchController == null) {
            mRearTouchController = new RearTouchController();
        }
        return mRearTouchController;
    }

    /**
     * Computes the initial mode right away, using the controller and activity given here.
     */
    public void register(UIControllerBase controller, Activity activity){
        mUIController = controller;
        mActivity = activity;
        RearTouch.setRearCallback(mActivity.getWindow(), this);
        checkMode();
    }
    /**
     * Clearing the controller makes checkMode return without changing the mode, which is now
     * NON_ATTACH, so later flings do nothing.
     */
    public void unRegister(){
        if(mActivity != null)
            RearTouch.setRearCallback(mActivity.getWindow(), null);
        mUIController = null;
        mActivity = null;
        mWebView = null;
        mToast = null;
        mMode = NON_ATTACH;
    }
    /**
     * Starts from list mode and passes false to setDisableRearTouchEvent for the list. It then
     * switches to message view mode if the message view is installed, but when the list is also
     * installed, only if the right layout is visible.
     */
    private void checkMode(){
        if(mUIController == null)
            return;
        mMode = MESSAGE_LIST_VISIBLE;
        if (mUIController.isMessageListInstalled())
            RearTouch.setDisableRearTouchEvent(mUIController.getMessageListFragment().getListView(), false);
        if (mUIController.isMessageListInstalled()) {
            if (mUIController.isMessageViewInstalled() && mUIController.mActivity.isRightLayoutVisible())
                CheckMessageViewMode();
        } else {
            if (mUIController.isMessageViewInstalled())
                CheckMessageViewMode();
        }
    }
    /**
     * In landscape with a list installed, passes true for the list; checkMode passes false again
     * on the next fling.
     */
    public void setConfigurationChanged(int orientation){
        if(Configuration.ORIENTATION_LANDSCAPE == orientation && mUIController != null
                && mUIController.isMessageListInstalled()){
            RearTouch.setDisableRearTouchEvent(mUIController.getMessageListFragment().getListView(), true);
        }
    }

    /**
     * Caches the message fragment's web view for paging and passes true for the list; if the
     * activity's window lacks focus, the mode falls back to NON_ATTACH and flings are ignored.
     */
    private void CheckMessageViewMode(){
        mMode = MESSAGE_VIEW_VISIBLE;
        Fragment fragment = mUIController.getMessageViewFragment();
        mWebView = ((MessageViewFragment)fragment).getRigidWebView();
        if (mUIController.isMessageListInstalled())
            RearTouch.setDisableRearTouchEvent(mUIController.getMessageListFragment().getListView(), true);
        if(mActivity != null && !mActivity.hasWindowFocus())
            mMode = NON_ATTACH;
    }

    /**
     * Cancels any previous toast so only the latest one shows; when the theme flag is set, the
     * toast uses a themed wrapper of the activity.
     */
    private Toast showText(int resId){
        if(mToast != null){
            mToast.cancel();
            mToast = null;
        }
        if(LL.VEGA_SUPPORT_TOAST_THEHE){
            Context pContext = new ContextThemeWrapper(mActivity, 16974596);
            mToast = Toast.makeText(pContext, resId, Toast.LENGTH_SHORT);
        }
        else {
            mToast = Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT);
        }
        mToast.show();
        return mToast;
    }

    @Override
    public boolean onRearTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFlingUp(MotionEvent downEvent, MotionEvent moveEvent, float velocity) {
        // Fling up pages the body down, and fling down pages it up; both report the fling as
        // handled only in message view mode.
        boolean handled = false;
        checkMode();
        if(mMode == MESSAGE_VIEW_VISIBLE){
            mWebView.pageDown(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFlingDown(MotionEvent downEvent, MotionEvent moveEvent, float velocity) {
        boolean handled = false;
        checkMode();
        if(mMode == MESSAGE_VIEW_VISIBLE){
            mWebView.pageUp(false);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
        boolean handled = false;
        checkMode();
        if(mMode == MESSAGE_VIEW_VISIBLE){
            // When pageLeft returns false, the controller moves to the newer message, and the
            // toast shows the string resource that this call returns.
            if(MESSAGE_VIEW_DIRECT_MOVE_TO_PREV_NEXT)
                mUIController.moveToOlder();
            else
                if(!mWebView.pageLeft(false))
                    showText(mUIController.moveToNewerForRearTouch());
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
        boolean handled = false;
        checkMode();
        // Mirror of the right fling: it tries pageRight first, then moves to the older message.
        if(mMode == MESSAGE_VIEW_VISIBLE){
            if(MESSAGE_VIEW_DIRECT_MOVE_TO_PREV_NEXT)
                mUIController.moveToNewer();
            else
                if(!mWebView.pageRight(false))
                    showText(mUIController.moveToOlderForRearTouch());
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onScratchEvent(MotionEvent e1, MotionEvent e2) {
        return false;
    }

    @Override
    public void onLongPressWithGyroscope(MotionEvent e) {
    }
}
