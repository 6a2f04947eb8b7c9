/*
 * Callback receiving the eligibility result together with a code and message.
 */
package cn.evledex.automail.callback;

/**
 * @Description: 是否符合激活条件
 */
public interface CheckConfigEmailCallback {
    void onCallback(boolean isor, String errorCode, String errorMsg);
}
