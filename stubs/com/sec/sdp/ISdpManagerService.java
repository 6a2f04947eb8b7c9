// Stand-in for Samsung's SDP manager service interface (device framework, served by no registry): the binder
// interface of the "sdp" system service, which the host does not run.
package com.sec.sdp;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sec.enterprise.knox.sdp.engine.SdpEngineInfo;

public interface ISdpManagerService extends IInterface {
    /** The engine of the given alias (null: the user's own engine). */
    SdpEngineInfo getEngineInfo(String alias) throws RemoteException;

    /** Whether SDP is on for the persona. */
    boolean isSDPEnabled(int personaId) throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.sec.sdp.ISdpManagerService";

        /** The service's interface behind the binder, or null where the binder is not the SDP service. */
        public static ISdpManagerService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISdpManagerService ? (ISdpManagerService) local : null;
        }
    }
}
