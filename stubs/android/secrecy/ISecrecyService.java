// Stand-in for the OPLUS framework's ISecrecyService (device framework, served by no registry): the binder interface
// of the secrecy service, which the host does not run.
package android.secrecy;

import android.os.IBinder;
import android.os.IInterface;

public interface ISecrecyService extends IInterface {
    abstract class Stub {
        private static final String DESCRIPTOR = "android.secrecy.ISecrecyService";

        /** The service's interface behind the binder, or null where the binder is not the secrecy service. */
        public static ISecrecyService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISecrecyService ? (ISecrecyService) local : null;
        }
    }
}
