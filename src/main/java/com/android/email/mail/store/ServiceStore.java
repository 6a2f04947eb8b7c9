package com.android.email.mail.store;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.mail.Store;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;

/**
 * The store of an account whose mail service does the protocol work itself (Exchange: EasService,
 * services.xml's "eas"): its settings check and its folder list are the service's.
 */
public class ServiceStore extends Store {

    public ServiceStore(Context context, Account account) {
        super(context, account);
    }

    @Override
    public Bundle checkSettings() throws MessagingException {
        try {
            return EmailServiceUtils.getServiceForProtocol(mHostAuth.mProtocol).validate(mAccount);
        } catch (RemoteException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }

    @Override
    public Folder[] updateFolders() throws MessagingException {
        try {
            EmailServiceUtils.getServiceForProtocol(mHostAuth.mProtocol)
                    .updateFolderList(mAccount.mId);
        } catch (RemoteException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
        return new Folder[0];
    }

    /** The service keeps the folders: it has no folder object to hand out. */
    @Override
    public Folder getFolder(String name) throws MessagingException {
        throw new MessagingException("Folders of " + mHostAuth.mProtocol + " are the service's");
    }

    @Override
    protected jakarta.mail.Store newProtocolStore() {
        throw new UnsupportedOperationException(mHostAuth.mProtocol + " has no Jakarta Mail store");
    }
}
