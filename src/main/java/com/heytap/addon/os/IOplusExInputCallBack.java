/*
 * Connects an addon input callback to a platform callback stub. Constructing a Stub builds one
 * platform stub, chosen by VersionUtils.isAtLeastR(), and stores it in a static field.
 */
package com.heytap.addon.os;

import android.os.IOppoExInputCallBack;
import android.view.InputEvent;

import com.heytap.addon.utils.VersionUtils;

/**
 * Adapts handleInputEvent to whichever platform callback stub exists; which one is built depends
 * on VersionUtils.isAtLeastR().
 */
public abstract class IOplusExInputCallBack {
    private static IOppoExInputCallBack.Stub vendorCallback;
    private static android.os.IOplusExInputCallBack.Stub systemCallback;

    public abstract void handleInputEvent(InputEvent event);

    public static abstract class Stub extends IOplusExInputCallBack {
        public Stub() {
            if (VersionUtils.isAtLeastR()) {
                systemCallback = new android.os.IOplusExInputCallBack.Stub() {
                    @Override
                    public void onInputEvent(InputEvent event) {
                        // Stub.this names the enclosing addon object. A bare this would mean the
                        // anonymous platform stub, which has no handleInputEvent.
                        IOplusExInputCallBack.Stub.this.handleInputEvent(event);
                    }
                };
            } else {
                vendorCallback = new IOppoExInputCallBack.Stub() {
                };
            }
        }
    }
}
