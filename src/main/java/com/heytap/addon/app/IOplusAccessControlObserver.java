/*
 * Four callbacks that the inner stub of OPlusAccessControlManager forwards to, with info arguments
 * dropped.
 */
package com.heytap.addon.app;

public interface IOplusAccessControlObserver {

    void onEncryptEnableChange(boolean enable);

    void onEncryptStateChange();

    void onHideEnableChange(boolean enable);

    void onHideStateChange();

}
