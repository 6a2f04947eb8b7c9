// Stand-in for the HTTP-DNS extension's lookup base (the vendor's okhttp build, served by no registry): the address
// lists of the hosts, kept in memory and in the extension's database.
package okhttp3.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.httpdns.db.DBUtil;

abstract class DnsImp {
    final String tag = getClass().getSimpleName();
    final Context context = DnsManager.getInstance().getContext();
    private final Map<String, AddressInfo> addresses = new HashMap<>();
    private boolean loaded;

    public abstract int getType();

    /** The host's list on the carrier: from memory, else from the database, else a new empty one. */
    AddressInfo getAddressInfo(String host, String carrier) {
        synchronized (HttpDns.lock) {
            if (!loaded) {
                loaded = true;
                List<AddressInfo> stored = DBUtil.getAddressInfoList(context, getType());
                if (stored != null) {
                    for (AddressInfo info : stored) {
                        addresses.put(info.host + "#" + info.carrier, info);
                    }
                }
            }
            String key = host + "#" + (carrier == null ? "" : carrier);
            AddressInfo info = addresses.get(key);
            if (info == null) {
                info = new AddressInfo(host, getType(), carrier);
                addresses.put(key, info);
            }
            return info;
        }
    }

    /** Takes a new list for the host (an empty answer keeps the old one) and ends its refresh. */
    void saveIpList(String host, List<IpInfo> ipList, int type, String carrier) {
        AddressInfo info = getAddressInfo(host, carrier);
        synchronized (HttpDns.lock) {
            info.setNeedRefresh(false);
            if (ipList == null || ipList.isEmpty()) {
                return;
            }
            info.updateIpList(ipList, info.getLatelyIp(0));
        }
        DBUtil.updateAddressInfo(context, info, carrier);
    }
}
