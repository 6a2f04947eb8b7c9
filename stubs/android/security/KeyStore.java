// Stand-in for the platform's legacy android.security.KeyStore (a hidden class the host's Android 15 no longer has),
// whose members the OPLUS compat SDK binds by reflection; the host offers none of them. The Samsung certificate
// screens ask it for its state: there is no legacy key store here, so it is never set up (UNINITIALIZED).
package android.security;

public class KeyStore {
    /** The legacy key store's states. */
    public enum State {
        UNLOCKED, LOCKED, UNINITIALIZED
    }

    private static final KeyStore sInstance = new KeyStore();

    public static KeyStore getInstance() {
        return sInstance;
    }

    public State state() {
        return State.UNINITIALIZED;
    }
}
