/*
 * Fetches the HTTP DNS list for a host through MultiHostReq and turns the response body into
 * IpInfo entries. Each line is comma-separated as ip, port, ttl, weight, an unread fifth field and
 * an optional set; lines with fewer than five fields yield only the IP.
 */
package okhttp3.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.StringUtils;

class HttpDnsRequest extends BaseRequest {

    /**
     * Null for an empty body; otherwise a possibly empty list, with bad lines skipped.
     */
    private static List<IpInfo> parseDnsList(String host, String carrier, String src) {

        if (StringUtils.isEmpty(src)) {
            LogUtil.logDebug("HttpDns", "parseDnsList body is empty.");
            return null;
        }

        // Accepts both LF and CRLF line endings.
        String[] lines = src.split("\\r?\\n");

        List<IpInfo> ipInfoList = new ArrayList<>();
        for (String line : lines) {
            IpInfo ipInfo = parseIpInfo(host, carrier, line);
            if (ipInfo != null) {
                ipInfoList.add(ipInfo);
            }
        }

        return ipInfoList;
    }

    private static IpInfo parseIpInfo(String host, String carrier, String line) {

        if (StringUtils.isEmpty(line)) {
            LogUtil.logDebug("HttpDns", "parseIpInfo empty line.");
            return null;
        }

        // A line of only commas splits to an empty array, because trailing empty strings are
        // dropped.
        String[] items = line.trim().split(",");
        if (items.length <= 0) {
            return null;
        } else if (items.length < 5) {

            // Short lines keep just the IP and carrier; port, ttl, weight and set are not set
            // here.
            if (null == items[0] || items[0].length() == 0) {
                return null;
            }

            IpInfo ipInfo = new IpInfo(host, DnsInfo.TYPE_HTTP);
            ipInfo.setIp(items[0]);
            ipInfo.setCarrier(carrier);
            return ipInfo;
        }

        try {
            IpInfo ipInfo = new IpInfo(host, DnsInfo.TYPE_HTTP);
            ipInfo.setIp(items[0]);
            ipInfo.setPort(Integer.parseInt(items[1]));
            ipInfo.setTtl(StringUtils.toLong(items[2]));
            ipInfo.setWeight(Integer.parseInt(items[3]));
            ipInfo.setCarrier(carrier);

            String set = items.length > 5 ? items[5] : "";
            ipInfo.setOppoSet(set);
            LogUtil.logDebug("HttpDns", "parseIpInfo--line:%s, info:%s", line, ipInfo.toString());
            return ipInfo;

        } catch (Throwable e) {
            LogUtil.logError("HttpDns", "parseIpInfo--Exception:" + e.getMessage());
            return null;
        }
    }

    static List<IpInfo> requestHttpDnsList(final Context context,
                                           final String host,
                                           final String carrier) {

        MultiHostReq<List<IpInfo>> multiReq = new MultiHostReq<List<IpInfo>>() {

            @Override
            List<IpInfo> requestHost(Context context, String server) {
                return requestHttpDns(context, server, host, carrier);
            }

            @Override
            boolean isValid(List<IpInfo> result) {
                return result != null && !result.isEmpty();
            }
        };

        return multiReq.request(context);
    }

    private static List<IpInfo> requestHttpDns(Context context, String dn, String host, String carrier) {

        LogUtil.logInfo("HttpDns", "requestHttpDns. reqHost:%s, host:%s", dn, host);
        if(StringUtils.isEmpty(dn) || StringUtils.isEmpty(host)) {
            return null;
        }

        // The set is sent as a query parameter, so no request is made without one.
        final String set = OppoSet.getOppoSet(context, host);
        if (StringUtils.isEmpty(set)) {
            LogUtil.logDebug("HttpDns", "requestHttpDns. ignore for oppoSet is null");
            return null;
        }

        // _t carries the current time in milliseconds, giving every request URL a new value.
        final String url = new UrlBuilder(dn + "/d")
                .addParam("_t", System.currentTimeMillis())
                .addParam("dn", host)
                .addParam("region", BaseRequest.getApkInfo())
                .addParam("set", set)
                .build();

        Result result = BaseRequest.sendRequest(context, "HttpDns", url);
        if (result.success) {
            // Pooled connections to the host are evicted as soon as the server answers, even if
            // the body then parses to nothing.
            if (DnsManager.getInstance().connectionPool != null) {
                DnsManager.getInstance().connectionPool.evictHost(host);
            }
            return parseDnsList(host, carrier, result.data);
        }

        LogUtil.logWarning("HttpDns", "requestHttpDns failed. msg:%s", result.message);
        return null;
    }
}
