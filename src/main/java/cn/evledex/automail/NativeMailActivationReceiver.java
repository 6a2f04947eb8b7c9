/*
 * Reacts to phone-state broadcasts by reading the current call state from TelephonyManager. It
 * closes the floating window through FloatWindowService only when a call starts ringing straight
 * after the idle state. The previous state is kept in an instance field, so it lasts only as long
 * as this receiver object.
 */
package cn.evledex.automail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.evledex.automail.log.Logger;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;

/**
 * 139邮箱激活广播接收器
 * <p/>
 * 监听电话状态：从空闲状态进入来电响铃时，关闭悬浮窗
 */
public class NativeMailActivationReceiver extends BroadcastReceiver {

    private String simpleClassName = getClass().getSimpleName();

    /**
     * Starts at 0, which equals CALL_STATE_IDLE, so the first ringing this instance sees closes
     * the window.
     */
    private int lastCallState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("broadcast = " + action);
        if ("android.intent.action.PHONE_STATE".equals(action)) {//如果是电话状态监听广播
            Logger.debug("电话状态变更  ");
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager, not from the intent extras.
            int callState = phoneMgr.getCallState();
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    lastCallState = TelephonyManager.CALL_STATE_IDLE;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    lastCallState = TelephonyManager.CALL_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // From idle to ringing closes the window, but from off-hook to ringing (a
                    // second call during a call) does not.
                    if (lastCallState == TelephonyManager.CALL_STATE_IDLE) {
                        FloatWindowService.closeFloatWindow(context);
                    }
                    lastCallState = TelephonyManager.CALL_STATE_RINGING;
                    break;
                default:
                    break;
            }
        }
    }
}
