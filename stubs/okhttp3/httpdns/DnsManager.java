// Stand-in for the HTTP-DNS extension's manager (the vendor's okhttp build, served by no registry): the extension's
// settings (kept in memory) and its HTTP-DNS lookup, once init() has given it the application.
package okhttp3.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ConnectionPool;
import okhttp3.httpdns.utils.NetHelper;

public final class DnsManager {
    private static final DnsManager INSTANCE = new DnsManager();

    /** The pool of the client that resolves through this manager, when one was handed in. */
    public HostConnectionPool connectionPool;
    private final MemoryConfig config = new MemoryConfig();
    private Context context;
    private HttpDns httpDns;

    public static DnsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
            httpDns = new HttpDns();
        }
    }

    Context getContext() {
        return context;
    }

    public IConfig getConfig() {
        return config;
    }

    public boolean isForceLocalDns() {
        return config.getBoolean("gslb_force_local_dns", false);
    }

    /** Asks the HTTP-DNS server for the host's addresses again (on this thread when sync). */
    public void refreshHost(String host, boolean sync) {
        if (httpDns == null) {
            return;
        }
        String carrier = NetHelper.getNetworkName(context);
        AddressInfo info = httpDns.getAddressInfo(host, carrier);
        httpDns.updateDnsList(info, host, carrier, false, sync);
    }

    /** okhttp's connection pool, which can only drop all its idle connections, not those of one host. */
    public static final class HostConnectionPool {
        private final ConnectionPool pool;

        public HostConnectionPool(ConnectionPool pool) {
            this.pool = pool;
        }

        public void evictHost(String host) {
            pool.evictAll();
        }
    }

    private static final class MemoryConfig implements IConfig {
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public synchronized boolean getBoolean(String key, boolean defaultVal) {
            Object value = values.get(key);
            return value instanceof Boolean ? (Boolean) value : defaultVal;
        }

        @Override
        public synchronized Long getLong(String key, Long defaultVal) {
            Object value = values.get(key);
            return value instanceof Long ? (Long) value : defaultVal;
        }

        /** The empty string for a key that has no text. */
        @Override
        public synchronized String getString(String key) {
            Object value = values.get(key);
            return value instanceof String ? (String) value : "";
        }

        @Override
        public IEditor edit() {
            return new Editor();
        }

        private final class Editor implements IEditor {
            private final Map<String, Object> changes = new HashMap<>();
            private boolean clear;

            @Override
            public void apply() {
                synchronized (MemoryConfig.this) {
                    if (clear) {
                        values.clear();
                    }
                    values.putAll(changes);
                }
            }

            @Override
            public IEditor clear() {
                clear = true;
                return this;
            }

            @Override
            public IEditor putInt(String key, int value) {
                changes.put(key, value);
                return this;
            }

            @Override
            public IEditor putString(String key, String value) {
                changes.put(key, value);
                return this;
            }

            @Override
            public IEditor putLong(String key, Long value) {
                changes.put(key, value);
                return this;
            }

            @Override
            public IEditor putStringList(String key, List<String> values) {
                changes.put(key, values);
                return this;
            }

            @Override
            public IEditor putBoolean(String key, boolean value) {
                changes.put(key, value);
                return this;
            }
        }
    }
}
