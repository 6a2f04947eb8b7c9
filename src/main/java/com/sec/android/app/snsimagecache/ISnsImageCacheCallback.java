/*
 * Defines a one-method binder callback that reports the outcome of an image request. On the
 * receiving side, Stub unpacks incoming transaction 1 into onImageGetResponse. Proxy packs the
 * same arguments into a one-way transaction for a remote binder, and asInterface picks between the
 * local object and a Proxy. Both sides must write and read the fields in the same order.
 */
package com.sec.android.app.snsimagecache;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISnsImageCacheCallback
  extends IInterface
{
  public abstract void onImageGetResponse(int reqID, boolean bSuccess, Uri uri, int resultCode, String description)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISnsImageCacheCallback
  {
    public Stub()
    {
      attachInterface(this, "com.sec.android.app.snsimagecache.ISnsImageCacheCallback");
    }
    
    public static ISnsImageCacheCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // A binder living in the same process returns the implementation itself, so calls skip
      // parceling.
      IInterface localInterface = binder.queryLocalInterface("com.sec.android.app.snsimagecache.ISnsImageCacheCallback");
      if ((localInterface != null) && ((localInterface instanceof ISnsImageCacheCallback))) {
        return (ISnsImageCacheCallback)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1: 
        // Throws if the sender's interface token differs from this descriptor.
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheCallback");
        int reqID = data.readInt();
        boolean success = data.readInt() != 0;
        Uri uri;
        // A leading int flags whether a Uri follows: 0 means null, anything else means one was
        // written.
        if (data.readInt() != 0) {
          uri = Uri.CREATOR.createFromParcel(data);
        } else {
          uri = null;
        }
        // resultCode and description are read inside the call, left to right, matching the Proxy's
        // write order.
        onImageGetResponse(reqID, success, uri, data.readInt(), data.readString());
        break;
      // IBinder.INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902: 
        reply.writeString("com.sec.android.app.snsimagecache.ISnsImageCacheCallback");
        break;
      default: 
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }
    
    private static class Proxy
      implements ISnsImageCacheCallback
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void onImageGetResponse(int reqID, boolean bSuccess, Uri uri, int resultCode, String description)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheCallback");
          data.writeInt(reqID);
          data.writeInt(bSuccess ? 1 : 0);
          // The marker lets the Stub tell a null Uri from a written one.
          if (uri != null)
          {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeInt(resultCode);
          data.writeString(description);
          // one-way call, no reply expected
          this.mRemote.transact(1, data, null, 1);
        }
        finally
        {
          // Recycling in finally returns the parcel to the pool even if transact throws.
          data.recycle();
        }
      }
    }
  }
}
