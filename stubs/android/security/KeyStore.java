// Stand-in for the platform's legacy android.security.KeyStore (a hidden class the host's Android 15 no longer has),
// whose members the OPLUS compat SDK binds by reflection; the host offers none of them.
package android.security;

public class KeyStore {
}
