// Stand-in for the HTTP-DNS extension's list of the hosts it resolves (the vendor's okhttp build, served by no
// registry): the list is kept in the extension's database and fetched from the HTTP-DNS server ("/getDn", the hosts
// separated by commas).
package okhttp3.httpdns;

import android.content.Context;

import java.util.List;

import okhttp3.httpdns.db.DBUtil;
import okhttp3.httpdns.utils.StringUtils;
import okhttp3.httpdns.utils.ThreadPoolUtil;
import okhttp3.internal.NamedRunnable;

final class DnList {
    private static List<String> hosts;

    private DnList() {
    }

    static synchronized boolean isInDnList(String host) {
        Context context = DnsManager.getInstance().getContext();
        if (hosts == null && context != null) {
            hosts = DBUtil.getDnList(context);
        }
        return hosts != null && hosts.contains(host);
    }

    /** Fetches the list unless one is known (force: always), on this thread when sync, else on the pool. */
    static void requestDnList(final Context context, boolean force, boolean sync) {
        if (!force && hosts != null) {
            return;
        }
        NamedRunnable request = new NamedRunnable("requestDnList") {
            @Override
            protected void execute() {
                String list = new MultiHostReq<String>() {
                    @Override
                    String requestHost(Context context, String server) {
                        Result result = BaseRequest.sendRequest(context, "DnList",
                                UrlBuilder.of(server + "/getDn").addParam("region", BaseRequest.getApkInfo()).build());
                        return result.success ? result.data : null;
                    }

                    @Override
                    boolean isValid(String list) {
                        return StringUtils.isNotEmpty(list);
                    }
                }.request(context);
                if (StringUtils.isNotEmpty(list)) {
                    DBUtil.updateDnList(context, list.trim().split(","));
                    synchronized (DnList.class) {
                        hosts = DBUtil.getDnList(context);
                    }
                }
            }
        };
        if (sync) {
            request.run();
        } else {
            ThreadPoolUtil.executeOnFixedPool(request);
        }
    }
}
