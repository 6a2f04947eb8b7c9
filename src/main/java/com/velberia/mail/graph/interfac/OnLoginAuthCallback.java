/*
 * Callback for a login flow, with separate outcomes for success, error and cancellation.
 */
package com.velberia.mail.graph.interfac;

import com.velberia.mail.graph.graph.bean.LoginInfo;

public interface OnLoginAuthCallback {


    void onSuccess(LoginInfo loginInfo);

    void onError(Throwable ex);

    void onCancelled(Throwable ex);
}
