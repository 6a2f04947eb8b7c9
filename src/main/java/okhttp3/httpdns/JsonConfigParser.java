/*
 * Copies a JSON config into the stored IConfig when its "version" is newer than the stored one.
 * Known keys are copied one by one through a single editor: some numbers arrive as strings and are
 * parsed to ints, and the two DNS server lists arrive as ";"-separated strings stored as string
 * lists. attach returns this whatever happened.
 */
package okhttp3.httpdns;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.StringUtils;

import org.json.JSONObject;

public class JsonConfigParser implements Parser {

    @Override
    public Parser attach(Context context, String json) {

        if(StringUtils.isEmpty(json)) {
            return this;
        }

        IConfig.IEditor iEditor = null;
        try {

            JSONObject jsonObject = new JSONObject(json);
            // A missing "version" throws before any editor exists, so nothing is written.
            String newVersion = jsonObject.getString("version");
            // Versions compare segment by segment, numerically where a segment is a number, so
            // "1.10" replaces "1.9".
            if (StringUtils.isNotEmpty(newVersion)
                    && compareVersions(newVersion, DnsManager.getInstance().getConfig().getString("version")) > 0) {
                LogUtil.logInfo("JSONConfig", "got new config, version:%s", newVersion);
                iEditor = DnsManager.getInstance().getConfig().edit();
                // Keys absent from the JSON keep their stored values.
                if (jsonObject.has("encypt_version")) {
                    iEditor.putString(
                            "encypt_version", jsonObject.getString("encypt_version"));
                }

                if (jsonObject.has("encypt_secret")) {
                    iEditor.putString("encypt_secret", jsonObject.getString("encypt_secret"));
                }

                if (jsonObject.has("trace_hit")) {
                    // Integer.parseInt rejects non-numeric text, and the throw stops the copying
                    // at this key.
                    iEditor.putInt("trace_hit", Integer.parseInt(jsonObject.getString("trace_hit")));
                }

                if (jsonObject.has("dns_mode")) {
                    iEditor.putInt("dns_mode", Integer.parseInt(jsonObject.getString("dns_mode")));
                }

                if (jsonObject.has("session_timeout")) {
                    iEditor.putInt("session_timeout", Integer.parseInt(jsonObject.getString("session_timeout")));
                }

                if (jsonObject.has("session_cache_size")) {
                    iEditor.putInt("session_cache_size", Integer.parseInt(jsonObject.getString("session_cache_size")));
                }

                if (jsonObject.has("retry_times")) {
                    // getInt and getLong accept a JSON number or a numeric string.
                    iEditor.putInt("retry_times", jsonObject.getInt("retry_times"));
                }

                if (jsonObject.has("retry_interval_time")) {
                    iEditor.putLong("retry_interval_time", jsonObject.getLong("retry_interval_time"));
                }

                if (jsonObject.has("live_on_time")) {
                    iEditor.putLong("live_on_time", jsonObject.getLong("live_on_time"));
                }

                if (jsonObject.has("trace_url")) {
                    iEditor.putString("trace_url", jsonObject.getString("trace_url"));
                }

                if (jsonObject.has("foreign_trace_url")) {
                    iEditor.putString("foreign_trace_url", jsonObject.getString("foreign_trace_url"));
                }

                if (jsonObject.has("http_last_dns")) {
                    iEditor.putString("http_last_dns", jsonObject.getString("http_last_dns"));
                }

                if (jsonObject.has("foreign_http_last_dns")) {
                    iEditor.putString("foreign_http_last_dns", jsonObject.getString("foreign_http_last_dns"));
                }

                if (jsonObject.has("http_dns")) {
                    String originValue = jsonObject.getString("http_dns");
                    if (StringUtils.isNotEmpty(originValue)) {
                        // Example: "a;b" is stored as ["a", "b"]; an empty value leaves the stored
                        // list unchanged.
                        List<String> dnsList = Arrays.asList(originValue.split(";"));
                        iEditor.putStringList("http_dns", dnsList);
                    }
                }

                if (jsonObject.has("foreign_http_dns")) {
                    String originValue = jsonObject.getString("foreign_http_dns");
                    if (StringUtils.isNotEmpty(originValue)) {
                        List<String> dnsList = Arrays.asList(originValue.split(";"));
                        iEditor.putStringList("foreign_http_dns", dnsList);
                    }
                }

                // Written last, so a failure earlier leaves the old version in place and the same
                // config still counts as newer next time.
                iEditor.putString("version", newVersion);
            }
        } catch (Throwable e) {
            LogUtil.logDebug("JSONConfig", "parse-Exception:" + e.getMessage());
        } finally {
            // Runs on success and after an exception alike, so keys put before a failure are still
            // applied.
            if (iEditor != null) {
                iEditor.apply();
            }
        }
        return this;
    }

    /**
     * Compares dot-separated segments in order, numerically when both parse as longs and as
     * strings otherwise, with a missing segment taken as "". Example: "1.2" against "1.2.1"
     * compares "" with "1", a string compare that is negative, so "1.2" is older. "1.a" against
     * "1.b" also compares as strings.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "";
            String sb = i < pb.length ? pb[i] : "";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
