/*
 * Defines an addon oshare init listener. StubR extends the platform listener stub and passes
 * onShareInit and onShareUninit straight to its listener field.
 */
package com.heytap.addon.oshare;

import android.os.Binder;
import android.os.IInterface;

import com.color.oshare.IColorOshareInitListener;

public interface IOplusOshareInitListener extends IInterface {
    void onShareInit();

    void onShareUninit();

     /**
      * The class is abstract and implements none of the methods, so any concrete subclass must
      * supply onShareInit, onShareUninit and asBinder.
      */
     abstract static class Stub extends Binder implements IOplusOshareInitListener {
         public static class StubQ extends IColorOshareInitListener.Stub {
         }

         public static class StubR extends com.oplus.oshare.IOplusOshareInitListener.Stub {
             private IOplusOshareInitListener listener;

             @Override
             public void onShareInit() {
                 listener.onShareInit();
             }

             @Override
             public void onShareUninit() {
                 listener.onShareUninit();
             }
         }
    }
}
