/*
 * Keeps one process-wide copy of the app's parental-control state and device-registration state,
 * both starting as UNKNOWN. Callers store new values through the setters, and can use the isNew
 * checks first to skip UNKNOWN or unchanged values. From an activity, validateState shows any
 * blocked dialog for the current states. It then tells an optional listener about each state that
 * differs from the value held when the call began.
 */
package com.amazon.pim.device;

import android.app.Activity;

import com.amazon.kcp.pim.commonui.BlockedDialogActivity;
import com.amazon.pim.platform.AmazonDeviceRegistrationState;
import com.amazon.pim.platform.AppParentalControlState;

public class DeviceStateHolder {

    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private final static DeviceStateHolder sInstance = new DeviceStateHolder();

    public static final DeviceStateHolder getInstance() {
        return sInstance;
    }

    private AppParentalControlState mAppParentalControlState = AppParentalControlState.UNKNOWN;
    private AmazonDeviceRegistrationState mAmazonDeviceRegistrationState = AmazonDeviceRegistrationState.UNKNOWN;

    public void validateState(BlockedDialogActivity.Blockable checker, Activity activity,
            OnStateChangedListener listener) {
        // Snapshot both states before the blocked-dialog check and display, so any change made
        // while those calls run is detected below.
        AppParentalControlState oldParentalControlState = mAppParentalControlState;
        AmazonDeviceRegistrationState oldAmazonDeviceRegistrationState = mAmazonDeviceRegistrationState;
        final int blockedResult = BlockedDialogActivity.checkForBlockedDialog(activity, checker,
                mAppParentalControlState, mAmazonDeviceRegistrationState);
        BlockedDialogActivity.showBlockedDialog(activity, blockedResult);
        // A null listener only skips notification; the dialog is still shown.
        if (listener != null) {
            if (oldParentalControlState != mAppParentalControlState) {
                listener.onParentalControlChanged(mAppParentalControlState);
            }
            if (oldAmazonDeviceRegistrationState != mAmazonDeviceRegistrationState) {
                listener.onAmazonDeviceRegistrationChanged(mAmazonDeviceRegistrationState);
            }
        }
    }

    public void setParentalControlState(AppParentalControlState parentalControlState) {
        mAppParentalControlState = parentalControlState;
    }

    public AppParentalControlState getParentalControlState() {
        return mAppParentalControlState;
    }

    /**
     * Returns false for UNKNOWN and for the value already held, so passing the current state again
     * never counts as new.
     */
    public boolean isNewParentalControlState(AppParentalControlState newAppParentalControlState) {
        return newAppParentalControlState != AppParentalControlState.UNKNOWN
                && newAppParentalControlState != mAppParentalControlState;
    }

    public void setAmazonDeviceRegistrationState(AmazonDeviceRegistrationState amazonDeviceRegistrationState) {
        mAmazonDeviceRegistrationState = amazonDeviceRegistrationState;
    }

    public AmazonDeviceRegistrationState getAmazonDeviceRegistrationState() {
        return mAmazonDeviceRegistrationState;
    }

    public boolean isNewDeviceRegistrationState(AmazonDeviceRegistrationState newAmazonDeviceRegistrationState) {
        return newAmazonDeviceRegistrationState != AmazonDeviceRegistrationState.UNKNOWN
                && newAmazonDeviceRegistrationState != mAmazonDeviceRegistrationState;
    }

    public interface OnStateChangedListener {
        void onParentalControlChanged(AppParentalControlState newAppParentalControlState);
        void onAmazonDeviceRegistrationChanged(AmazonDeviceRegistrationState newAmazonDeviceRegistrationState);
    }

}
