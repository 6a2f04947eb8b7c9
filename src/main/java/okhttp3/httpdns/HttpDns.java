/*
 * Resolves a host to one address from HTTP DNS data cached per host and carrier. It answers only
 * for hosts in the DN list, when local DNS is not forced and a set value is known. lookup tries
 * the last used IP, then a weighted random pick from a healthy list; on a miss it returns null and
 * calls updateDnsList, which fetches a fresh list through HttpDnsRequest and hands it to
 * saveIpList. The static lock is shared by every instance and guards both the cache reads and each
 * AddressInfo's refresh flag.
 */
package okhttp3.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.MathUtils;
import okhttp3.httpdns.utils.NetHelper;
import okhttp3.httpdns.utils.StringUtils;
import okhttp3.httpdns.utils.ThreadPoolUtil;
import okhttp3.internal.NamedRunnable;

class HttpDns extends DnsImp {

    static final Object lock = new Object();

    /**
     * Weighted random choice: each available IP is repeated weight times, then one slot is drawn.
     * Example: weights 3 and 1 give four slots, so the first is picked with chance 3/4. A weight
     * of zero or less adds no slot; the result is null when nothing is available or, with several
     * candidates, all weights are zero or less.
     */
    private List<InetAddress> selectIp(List<IpInfo> ipList, int port, String oppoSet, String carrier) {

        List<IpInfo> availableIps = new ArrayList<>();
        for (IpInfo ip : ipList) {
            if (ip.isAvailable(port, oppoSet, carrier)) {
                availableIps.add(ip);
            }
        }

        int count = availableIps.size();
        if(count == 0) {
            return null;
        }

        List<IpInfo> finalList = new ArrayList<>();
        // A lone candidate is kept once, whatever its weight.
        if(availableIps.size() > 1) {
            for (int i = 0; i < count; i++) {
                IpInfo ip = availableIps.get(i);
                if(ip == null) {
                    continue;
                }
                int weight = ip.getWeight();
                LogUtil.logDebug(tag, "select--i:%d,w:%d, ipInfo:%s", i, weight, ip.toString());
                for(int c = 0; c < weight; c++) {
                    finalList.add(ip);
                }
            }
        } else {
            finalList.addAll(availableIps);
        }

        LogUtil.logDebug(tag, "select. finalDnsList size:%d", finalList.size());
        if(finalList.size() == 0) {
            LogUtil.logDebug(tag, "select finalDnsList is empty");
            return null;
        }

        List<InetAddress> addressList = new ArrayList<>();
        if(finalList.size() > 1) {
            int index = MathUtils.randomBelow(finalList.size());
            addressList.add(finalList.get(index).getInetAddress());

        } else {
            addressList.add(finalList.get(0).getInetAddress());
        }
        return addressList;
    }

    @Override
    public int getType() {
        return DnsInfo.TYPE_HTTP;
    }

    List<InetAddress> lookup(String host, int port) {

        if(!DnList.isInDnList(host)) {
            LogUtil.logDebug(tag, "lookup. ignore address[%s:%d] for not in dn list", host, port);
            return null;
        }

        if (DnsManager.getInstance().isForceLocalDns()) {
            LogUtil.logDebug(tag, "lookup. ignore address[%s:%d] for force local dns.", host, port);
            return null;
        }

        // Without a set the lookup gives up and requests one, so a later lookup can succeed.
        String oppoSet = OppoSet.getOppoSet(context, host);
        if(StringUtils.isEmpty(oppoSet)) {
            LogUtil.logDebug(tag, "lookup. ignore address[%s:%d] for oppoSet is null", host, port);
            OppoSet.requestOppoSet(context, host, false, false);
            return null;
        }

        final String carrier = NetHelper.getNetworkName(context);

        LogUtil.logDebug(tag, "lookup start. address[%s:%d], oppoSet:%s, carrier:%s",
                host, port, oppoSet, carrier);

        AddressInfo addressInfo = getAddressInfo(host, carrier);

        IpInfo ipInfo;
        synchronized (lock) {

            // Fast path: the last used IP, if it is still available for this port, set and
            // carrier.
            ipInfo = addressInfo.getLatelyIp(port);
            if (ipInfo != null && ipInfo.isAvailable(port, oppoSet, carrier)) {
                LogUtil.logDebug(tag, "lookup from cache success. address[%s:%d], ipInfo:%s",
                        host, port, ipInfo);

                List<InetAddress> addressList = new ArrayList<>();
                addressList.add(ipInfo.getInetAddress());
                return addressList;
            }

            if (addressInfo.isIpListHealthy()) {
                List<InetAddress> addressList = selectIp(addressInfo.getIpList(), port, oppoSet, carrier);

                LogUtil.logDebug(tag, "lookup--select. address[%s:%d], ipInfo:%s",
                        host, port, ipInfo);

                if (addressList != null) {
                    return addressList;
                }
            }
        }

        // Every miss ends here: the refresh goes to the single pool after a one-second sleep, and
        // this lookup still returns null.
        updateDnsList(addressInfo, host, carrier, true, false);

        LogUtil.logDebug(tag, "lookup--end--host:%s, ipInfo:%s", host, ipInfo);

        return null;
    }

    /**
     * needRefresh works as an in-flight marker: the first caller sets it under the lock, and later
     * callers return while it stays set.
     */
    void updateDnsList(AddressInfo addressInfo, final String host,
                       final String carrier, final boolean sleep, boolean block) {

        // With no connection nothing is marked or fetched.
        if (!NetHelper.isNetworkConnected(context)) {
            return;
        }

        synchronized (lock) {
            if (addressInfo.getNeedRefresh()) {
                LogUtil.logDebug(tag, "updateDnsList return of looking.");
                return;
            }
            addressInfo.setNeedRefresh(true);
        }

        // block runs the fetch on the calling thread; otherwise it goes to the single pool, so
        // queued refreshes for different hosts run one after another.
        if (block) {

            if (sleep) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            List<IpInfo> ipList = HttpDnsRequest.requestHttpDnsList(context, host, carrier);
            saveIpList(host, ipList, getType(), carrier);

            return;
        }

        ThreadPoolUtil.executeOnSinglePool(new NamedRunnable("requestHttpDns-host:" + host) {

            @Override
            public void execute() {

                if (sleep) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                List<IpInfo> ipList = HttpDnsRequest.requestHttpDnsList(HttpDns.this.context, host, carrier);
                HttpDns.this.saveIpList(host, ipList, HttpDns.this.getType(), carrier);
            }
        });
    }
}
