// Stand-in for the HTTP-DNS extension's address list of a host (the vendor's okhttp build, served by no registry).
package okhttp3.httpdns;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.db.DBConstants;

public class AddressInfo {
    public final String host;
    public final int dnsType;
    public final String carrier;
    private final List<IpInfo> ipList = new ArrayList<>();
    private IpInfo latelyIp;
    private boolean needRefresh;

    public AddressInfo(String host, int dnsType, String carrier) {
        this.host = host;
        this.dnsType = dnsType;
        this.carrier = carrier == null ? "" : carrier;
    }

    public static AddressInfo fromCursor(Cursor cursor) {
        return new AddressInfo(cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.AddressInfoColumns.HOST)),
                cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.AddressInfoColumns.DNS_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.AddressInfoColumns.CARRIER)));
    }

    /** Takes the new list (null: none) and the address last used, which is kept only while the list holds it. */
    public void updateIpList(List<IpInfo> ips, IpInfo lately) {
        ipList.clear();
        if (ips != null) {
            ipList.addAll(ips);
        }
        latelyIp = ipList.contains(lately) ? lately : null;
    }

    public List<IpInfo> getIpList() {
        return ipList;
    }

    /** The address last used, when it serves the port. */
    public IpInfo getLatelyIp(int port) {
        return latelyIp != null && (latelyIp.getPort() == 0 || latelyIp.getPort() == port) ? latelyIp : null;
    }

    /** Some address of the list has not failed too often. */
    public boolean isIpListHealthy() {
        for (IpInfo ip : ipList) {
            if (ip.getFailCount() < IpInfo.MAX_FAIL_COUNT) {
                return true;
            }
        }
        return false;
    }

    public boolean getNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
