/*
 * Receives the permission-name-to-granted map from a multiple-permission request and passes it to
 * onResult only when the map is non-null and non-empty.
 */
package com.norvavio.multiwindow.adapter;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

public abstract class ActivityResultCallbackWrapper implements ActivityResultCallback<Map<String, Boolean>> {
    @Override
    public void onActivityResult(Map<String, Boolean> permissions) {
        if (permissions == null || permissions.isEmpty()) {
            return;
        }
        onResult(permissions);
    }

    public abstract void onResult(Map<String, Boolean> permissions);
}
