/*
 * Binder interface for one-way Message delivery. MessengerStub unpacks transaction code 1 into
 * send(), answers the descriptor query with the interface name, and passes every other code to
 * Binder.
 */
package com.android.internal.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMessenger extends IInterface {
    public static abstract class MessengerStub extends Binder implements IMessenger {
        public MessengerStub() {
            // Registering the descriptor lets queryLocalInterface hand back this object to
            // in-process callers.
            attachInterface(this, "com.android.internal.app.IMessenger");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("com.android.internal.app.IMessenger");
                // A non-zero int flag means a parcelled Message follows; zero delivers null to
                // send.
                send(data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null);
                // No reply is written, so the caller gets an empty reply parcel.
                return true;
            }
            // 1598968902 is the interface descriptor transaction
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.android.internal.app.IMessenger");
            return true;
        }
    }

    void send(Message message);
}
