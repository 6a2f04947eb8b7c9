package com.android.email.activity.setup;

/**
 * The Huawei unencrypted-port warning's answers (HwCustEncryptedPortDialogFragment): the setup goes on with the
 * check it was at (receiving or sending), the server settings page goes on the same way, or the setup stops.
 */
public final class EncryptedPortCallbacks {
    private EncryptedPortCallbacks() {
    }

    public interface SetupCallback {
        void onDialogSetupCompleted(int checkMode);

        void onDialogSettingsCompleted(int checkMode);

        void onDialogCancelled();
    }
}
