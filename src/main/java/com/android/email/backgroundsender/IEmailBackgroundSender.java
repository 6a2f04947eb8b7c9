package com.android.email.backgroundsender;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binding of {@link EmailBackgroundSenderService} through which a client sends mail without the compose screen,
 * written from the service: it listens, says whether an account exists, adds attachments, checks them and sends
 * the message an intent describes under a job id.
 */
public interface IEmailBackgroundSender extends IInterface {

    void startListening() throws RemoteException;

    void stopListening() throws RemoteException;

    boolean hasAccount() throws RemoteException;

    int addAttchment(Intent data, int type) throws RemoteException;

    int checkAttachments() throws RemoteException;

    void sendMessage(int jobID, Intent intent) throws RemoteException;

    /** The service's in-process binder. */
    abstract class Stub extends Binder implements IEmailBackgroundSender {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
