package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Stand-in for Samsung's enterprise framework ILDAPInterface, the interface its device management
 * binds to the mail program's LDAP service through: the calls the service implements. The
 * device management that would call them is not on this host.
 */
public interface ILDAPInterface extends IInterface {
    void createLDAPAccount(LDAPAccount account);

    boolean deleteLDAPAccount(long accountId);

    LDAPAccount getLDAPAccount(long accountId);

    List<LDAPAccount> getAllLDAPAccounts();

    /** The service's side: the binder that takes the calls in this process. */
    abstract class Stub extends Binder implements ILDAPInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
