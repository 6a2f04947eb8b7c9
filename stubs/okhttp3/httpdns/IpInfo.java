// Stand-in for the HTTP-DNS extension's address record (the vendor's okhttp build, served by no registry): one IP of a
// host as the HTTP-DNS server gave it, with its port, weight, set, carrier, life time and failures.
package okhttp3.httpdns;

import android.database.Cursor;

import java.net.InetAddress;
import java.util.List;

import okhttp3.httpdns.db.DBConstants;

public class IpInfo {
    /** An address that failed this many times is not used until it is given again. */
    static final int MAX_FAIL_COUNT = 3;

    private final String host;
    private final int dnsType;
    private final long createdAt = System.currentTimeMillis();
    private String ip;
    private int port;
    private long ttl;
    private int weight;
    private String oppoSet = "";
    private String carrier = "";
    private int failCount;
    private long failTime;
    private String failMsg = "";

    public IpInfo(String host, int dnsType) {
        this.host = host;
        this.dnsType = dnsType;
    }

    public static IpInfo fromCursor(String host, int dnsType, Cursor cursor) {
        IpInfo info = new IpInfo(host, dnsType);
        info.ip = cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.IP));
        info.port = cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.PORT));
        info.ttl = cursor.getLong(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.TTL));
        info.weight = cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.WEIGHT));
        info.oppoSet = cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.OPPOSET));
        info.carrier = cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.CARRIER));
        info.failCount = cursor.getInt(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.FAIL_COUNT));
        info.failTime = cursor.getLong(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.FAIL_TIME));
        info.failMsg = cursor.getString(cursor.getColumnIndexOrThrow(DBConstants.IpInfoColumns.FAIL_MSG));
        return info;
    }

    /** An address with an IP that the list does not hold yet (same IP, port and set). */
    public static boolean canAdd(List<IpInfo> list, IpInfo info) {
        if (info == null || info.ip == null || info.ip.length() == 0) {
            return false;
        }
        for (IpInfo other : list) {
            if (other.ip.equals(info.ip) && other.port == info.port && other.oppoSet.equals(info.oppoSet)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Usable for a request to the port (an address without a port serves any) in the set and on the carrier, while
     * its life time (none when 0) lasts and it has not failed too often.
     */
    public boolean isAvailable(int port, String oppoSet, String carrier) {
        return (this.port == 0 || this.port == port)
                && this.oppoSet.equals(oppoSet == null ? "" : oppoSet)
                && this.carrier.equals(carrier == null ? "" : carrier)
                && (ttl <= 0 || createdAt + ttl * 1000L > System.currentTimeMillis())
                && failCount < MAX_FAIL_COUNT;
    }

    /** Null when the IP is no address. */
    public InetAddress getInetAddress() {
        try {
            return InetAddress.getByName(ip);
        } catch (Exception e) {
            return null;
        }
    }

    public String getHost() {
        return host;
    }

    public int getDnsType() {
        return dnsType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getOppoSet() {
        return oppoSet;
    }

    public void setOppoSet(String oppoSet) {
        this.oppoSet = oppoSet == null ? "" : oppoSet;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier == null ? "" : carrier;
    }

    public int getFailCount() {
        return failCount;
    }

    public long getFailTime() {
        return failTime;
    }

    public String getFailMsg() {
        return failMsg;
    }

    @Override
    public String toString() {
        return host + "=" + ip + ":" + port + " weight " + weight + " set " + oppoSet + " carrier " + carrier
                + " failed " + failCount;
    }
}
