/*
 * Tries a request against candidate servers: subclasses supply requestHost and isValid, and
 * request returns the first valid result from the list, taken in random order, before falling back
 * to one API host chosen by release and region.
 */
package okhttp3.httpdns;

import android.content.Context;

import java.util.List;

import okhttp3.httpdns.utils.ApkInfoUtil;
import okhttp3.httpdns.utils.MathUtils;

abstract class MultiHostReq<RESULT> {

    private static List<String> getHostList() {
        return null;
    }

    private static String getApiHost() {
        if (ApiServer.isRelease()) {
            return ApkInfoUtil.isChinaRegion() ? ApiServer.apiUrl : ApiServer.backupApiUrl;
        }

        return ApiServer.getApiUrl();
    }

    RESULT request(Context context) {

        RESULT result = null;
        List<String> hostList = getHostList();
        if (hostList != null) {
            while (hostList.size() > 0) {
                // Removing at a random index tries each listed host once, in random order.
                String host = hostList.remove(MathUtils.randomBelow(hostList.size()));
                result = requestHost(context, host);
                if (isValid(result)) {
                    return result;
                }
            }
        }

        String apiHost = getApiHost();
        if (apiHost == null || apiHost.length() <= 0) {
            return result;
        }

        // The fallback's result is returned without an isValid check.
        return requestHost(context, apiHost);
    }

    abstract boolean isValid(RESULT result);

    abstract RESULT requestHost(Context context, String host);
}
