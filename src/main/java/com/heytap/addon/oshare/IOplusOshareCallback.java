/*
 * Defines an addon oshare callback and adapters onto the platform callback stubs. StubR receives
 * platform calls, converts platform devices into OplusOshareDevice wrappers, and forwards the
 * results to the addon callback given through setCallback.
 */
package com.heytap.addon.oshare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.color.oshare.IColorOshareCallback;

import java.util.ArrayList;
import java.util.List;

public interface IOplusOshareCallback extends IInterface {
    void onDeviceChanged(List<OplusOshareDevice> devices);
    void onSendSwitchChanged(boolean enable);

     abstract static class Stub extends Binder implements IOplusOshareCallback {
         public static class StubQ extends IColorOshareCallback.Stub {
         }

         public static class StubR extends com.oplus.oshare.IOplusOshareCallback.Stub {
             private IOplusOshareCallback callback;

             /**
              * This must be called before the platform delivers any event, because both overrides
              * dereference callback.
              */
             public void setCallback(IOplusOshareCallback callback) {
                 this.callback = callback;
             }

             @Override
             public void onDeviceChanged(List<com.oplus.oshare.OplusOshareDevice> devices) {
                 // A fresh list is built on each call, with one wrapper per device in the same
                 // order, so an empty input gives an empty list. Each wrapper holds only the
                 // platform device, which matches the R path of OplusOshareDevice.
                 ArrayList<OplusOshareDevice> oplusDevices = new ArrayList<>();
                 for (int i = 0; i < devices.size(); i++) {
                     oplusDevices.add(new OplusOshareDevice(devices.get(i)));
                 }
                 callback.onDeviceChanged(oplusDevices);
             }

             @Override
             public void onSendSwitchChanged(boolean enable) {
                 callback.onSendSwitchChanged(enable);
             }
         }

         @Override
         public IBinder asBinder() {
             return null;
         }

         @Override
         public void onDeviceChanged(List<OplusOshareDevice> devices) {

         }

         @Override
         public void onSendSwitchChanged(boolean enable) {

         }
     }
}
