// Stand-in for the HTTP-DNS extension's request base (the vendor's okhttp build, served by no registry): a GET of the
// given address through okhttp, answering the body of a successful response.
package okhttp3.httpdns;

import android.content.Context;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.httpdns.utils.ApkInfoUtil;
import okhttp3.httpdns.utils.ClientIdUtils;
import okhttp3.httpdns.utils.LogUtil;

class BaseRequest {
    private static final OkHttpClient client = new OkHttpClient();

    static String getApkInfo() {
        return ApkInfoUtil.regionCode;
    }

    static String getClientId(Context context) {
        return ClientIdUtils.getClientId(context);
    }

    static Result sendRequest(Context context, String tag, String url) {
        LogUtil.logDebug(tag, "sendRequest url:%s", url);
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return new Result(false, null, "http code " + response.code());
            }
            return new Result(true, response.body() == null ? null : response.body().string(), null);
        } catch (Exception e) {
            return new Result(false, null, e.toString());
        }
    }
}
