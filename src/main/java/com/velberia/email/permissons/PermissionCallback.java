/*
 * Receives a permission request's code, the permissions asked for and their matching grant
 * results.
 */
package com.velberia.email.permissons;

/**
 * 权限处理回调接口，对应activity onRequestPermissionsResult方法
 */
public interface PermissionCallback {
    void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults);
}
