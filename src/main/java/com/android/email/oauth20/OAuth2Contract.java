/*
 * Callbacks a login screen offers its presenter: navigation, starting auth or permission
 * activities, teardown and showing a message by numeric id.
 */
package com.android.email.oauth20;

import android.content.Intent;

public interface OAuth2Contract {
    interface View {
        void backToConversationList(long accountId);

        void startAuthActivity(Intent intent, int authType);

        void startPermissionCheckActivity(String emailAddress, boolean isDuplicate,
                String serverAddress);

        void destroy();

        void displayAuthLoginMsg(int id);
    }
}
