/*
 * Applies device policy values that arrive as broadcast intent extras. Any non-empty extras first
 * make EASPolicyController reload its policy. Each handler then checks for its own extra and
 * returns if it is absent. Otherwise it writes the value into SecurityPolicy for Wi-Fi, Bluetooth,
 * browser, camera, storage card or unsigned apps, or turns off password recovery. Boolean values
 * that can't be read default to true.
 */
package com.android.email.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.EASPolicy;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.controller.RecoveryPasswordController;

public class PolicyReceiver extends BroadcastReceiver{
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The reload runs for any non-empty extras, even ones no handler below uses.
        if(intent.getExtras() != null && intent.getExtras().size() > 0)
          EASPolicyController.getInstance().reloadPolicy();
        
        // Each handler checks only its own extra, so one broadcast can update several settings,
        // applied in this order.
        onRecoveryPasswordEvent(context, intent);
        onWifiEvent(context, intent);
        onBTEvent(context, intent);
        onBrowserEvent(context, intent);
        onCameraEvent(context, intent);
        onStorageCardEvent(context, intent);
        onUnsignedAppEvent(context, intent);
    }
    
    private void onUnsignedAppEvent(Context context, Intent intent) {
        // Runs if either extra is present; the missing one defaults to true.
        if (!intent.hasExtra(EASPolicy.ALLOW_UNSIGNED_APPLICATIONS)
                && !intent.hasExtra(EASPolicy.ALLOW_UNSIGNED_INSTALLATION_PACKAGES))
            return;
        boolean isAllowUnsignedApp = intent.getBooleanExtra(
                EASPolicy.ALLOW_UNSIGNED_APPLICATIONS, true);
        boolean isAllowInstall = intent.getBooleanExtra(
                EASPolicy.ALLOW_UNSIGNED_INSTALLATION_PACKAGES, true);
        // Enabled only when both values are true; for example, applications true with installation
        // false gives false.
        SecurityPolicy.getInstance(context).setEnableUnsignedApp(
                isAllowUnsignedApp & isAllowInstall);
        LogHelper.d("Email", "receive PolicyReceiver UnsignedAppEvent ");
    }

    private void onCameraEvent(Context context, Intent intent) {
        if (!intent.hasExtra(EASPolicy.ALLOW_CAMERA))
            return;
        boolean isEnableCamera = intent.getBooleanExtra(EASPolicy.ALLOW_CAMERA, true);
        // The policy value is applied only on the build target that testTargetCopy matches. On any
        // other target the camera is always enabled, whatever the extra says.
        if (Utility.testTargetCopy("ZTE_SPRINT")) {
            SecurityPolicy.getInstance(context).setEnableCamera(isEnableCamera);
            LogHelper.d("Email", "qrt PolicyReceiver--onCameraEvent:" + isEnableCamera);
        } else {
            SecurityPolicy.getInstance(context).setEnableCamera(true);
        }
        LogHelper.d("Email", "receive PolicyReceiver Camera");
    }

    private void onStorageCardEvent(Context context, Intent intent) {
        if (!intent.hasExtra(EASPolicy.ALLOW_STORAGE_CARD))
            return;
        boolean isEnableStorageCard = intent.getBooleanExtra(EASPolicy.ALLOW_STORAGE_CARD, true);
        SecurityPolicy.getInstance(context).setEnableStorageCard(isEnableStorageCard);
        LogHelper.d("Email", "receive PolicyReceiver SD");
    }

    private void onBrowserEvent(Context context, Intent intent) {
        if(! intent.hasExtra(EASPolicy.ALLOW_BROWSER))
            return;
        boolean isEnableBrowser = intent.getBooleanExtra(EASPolicy.ALLOW_BROWSER, true);
        SecurityPolicy.getInstance(context).setEnableBrowser(isEnableBrowser);
        LogHelper.d("Email", "receive PolicyReceiver Brower");
    }

    
    private void onBTEvent(Context context, Intent intent) {
        if(! intent.hasExtra(EASPolicy.ALLOW_BLUETOOTH))
            return;
        // Bluetooth arrives as an int. Only 2, which is also the default, enables it; any other
        // value, such as 0 or 1, disables it.
        int bluetoothMode = intent.getIntExtra(EASPolicy.ALLOW_BLUETOOTH, 2);
        if(bluetoothMode == 2)
            SecurityPolicy.getInstance(context).setEnableBT(true);
        else
            SecurityPolicy.getInstance(context).setEnableBT(false);
        LogHelper.d("Email", "receive PolicyReceiver BlueTooth");
    }

    private void onWifiEvent(Context context, Intent intent) {
        if(! intent.hasExtra(EASPolicy.ALLOW_WIFI))
            return;
        boolean isEnableWifi = intent.getBooleanExtra(EASPolicy.ALLOW_WIFI, true);
        SecurityPolicy.getInstance(context).setEnableWifi(isEnableWifi);
        LogHelper.d("Email", "receive PolicyReceiver Wifi");
    }
        
    private void onRecoveryPasswordEvent(Context context, Intent intent){
      if(! intent.hasExtra(EASPolicy.PASSWORD_RECOVERY_ENABLED))
          return;
      boolean recoveryPasswordEnable = intent.getBooleanExtra(EASPolicy.PASSWORD_RECOVERY_ENABLED, true);
      LogHelper.d("Email", "receive PolicyReceiver BroadcastReceiver");
      // Only a false value acts, and true leaves recovery unchanged. A deactivation error is
      // logged, not thrown, so the handlers that follow still run.
      if(!recoveryPasswordEnable)
      {
          try{
              RecoveryPasswordController.getInstance().deactiveAccountRecoveryPassword(context);
              
          }catch (Exception ex)
          {
              LogHelper.e("Email", "PolicyReceiver  BroadcastReceiver Error ", ex);
          }

       }
      LogHelper.d("Email", "receive PolicyReceiver BroadcastReceiver end");
    }
}
