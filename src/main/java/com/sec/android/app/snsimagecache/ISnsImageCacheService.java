/*
 * Defines a binder interface for image requests keyed by app and request IDs. Stub dispatches
 * incoming transactions to the implementation, and Proxy turns method calls into transactions on a
 * remote binder. Codes tie the two halves together: 1 registerCallback, 2 unregisterCallback, 3
 * getImage, 4 cancelAllImages, 5 cancelImageByReqId. Every call writes the interface token first
 * and waits for a reply carrying an exception header and, except for unregister, a result.
 */
package com.sec.android.app.snsimagecache;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISnsImageCacheService
  extends IInterface
{
  public abstract boolean cancelAllImages(int appID)
    throws RemoteException;
  
  public abstract boolean cancelImageByReqId(int appID, int reqID)
    throws RemoteException;
  
  public abstract int getImage(int appID, String photoURL)
    throws RemoteException;
  
  public abstract int registerCallback(ISnsImageCacheCallback cb)
    throws RemoteException;
  
  public abstract void unregisterCallback(ISnsImageCacheCallback cb)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements ISnsImageCacheService
  {
    public Stub()
    {
      attachInterface(this, "com.sec.android.app.snsimagecache.ISnsImageCacheService");
    }
    
    /**
     * A null binder gives null; a same-process implementation is returned directly, and any other
     * binder is wrapped in a Proxy.
     */
    public static ISnsImageCacheService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
      if ((localInterface != null) && ((localInterface instanceof ISnsImageCacheService))) {
        return (ISnsImageCacheService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1: 
      {
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        // A null callback binder sent by the Proxy is read back as null, and asInterface then
        // passes null on to registerCallback.
        int result = registerCallback(ISnsImageCacheCallback.Stub.asInterface(data.readStrongBinder()));
        // The no-exception header must precede the result, because the Proxy's readException
        // consumes it before readInt.
        reply.writeNoException();
        reply.writeInt(result);
        break;
      }
      case 2: 
      {
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        // A null binder again reaches unregisterCallback as null; the reply carries only the
        // header.
        unregisterCallback(ISnsImageCacheCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      }
      case 3: 
      {
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        int appID = data.readInt();
        // Fields are read in the Proxy's write order: appID, then photoURL.
        String photoURL = data.readString();
        int result = getImage(appID, photoURL);
        reply.writeNoException();
        reply.writeInt(result);
        break;
      }
      case 4: 
      {
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        int appID = data.readInt();
        boolean result = cancelAllImages(appID);
        reply.writeNoException();
        // Booleans travel as ints, 1 for true and 0 for false.
        reply.writeInt(result ? 1 : 0);
        break;
      }
      case 5: 
      {
        data.enforceInterface("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        int appID = data.readInt();
        // appID precedes reqID on both sides; swapping them would silently mismatch the values.
        int reqID = data.readInt();
        boolean result = cancelImageByReqId(appID, reqID);
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        break;
      }
      // IBinder.INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902: 
        reply.writeString("com.sec.android.app.snsimagecache.ISnsImageCacheService");
        break;
      default: 
        // Codes not handled here go to Binder's default handling, whose result becomes the return
        // value.
        handled = super.onTransact(code, data, reply, flags);
      }
      return handled;
    }
    
    private static class Proxy
      implements ISnsImageCacheService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        // Returns the remote binder rather than this proxy, so writing this proxy into a parcel
        // sends the remote binder.
        return this.mRemote;
      }
      
      public boolean cancelAllImages(int appID)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheService");
          data.writeInt(appID);
          // Flag 0 makes the call synchronous so the reply can be read.
          this.mRemote.transact(4, data, reply, 0);
          // Rethrows any exception the remote side recorded instead of a result.
          reply.readException();
          int value = reply.readInt();
          // Any nonzero int counts as true, for example 1 from the Stub.
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          // Both parcels go back to the pool whether the call succeeded or threw.
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean cancelImageByReqId(int appID, int reqID)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheService");
          data.writeInt(appID);
          data.writeInt(reqID);
          // Code 5 must match the Stub's cancelImageByReqId case.
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          if (value != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getImage(int appID, String photoURL)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheService");
          data.writeInt(appID);
          data.writeString(photoURL);
          // Code 3 selects getImage; the int result comes straight from the implementation.
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int registerCallback(ISnsImageCacheCallback cb)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheService");
          // A null callback is sent as a null binder rather than rejected here.
          data.writeStrongBinder(cb != null ? cb.asBinder() : null);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterCallback(ISnsImageCacheCallback cb)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.sec.android.app.snsimagecache.ISnsImageCacheService");
          data.writeStrongBinder(cb != null ? cb.asBinder() : null);
          // Code 2 carries a binder and returns no result, but the reply is still read for
          // exceptions.
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
