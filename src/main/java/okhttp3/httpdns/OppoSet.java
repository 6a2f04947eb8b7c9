/*
 * Keeps a per-host string value with an absolute expiry in a synchronized in-memory map that
 * mirrors the oppo_set table through DBUtil. A value is either pushed in by directOppoSet or
 * fetched by requestOppoSet from a /getSet endpoint, either synchronously or on a thread pool,
 * with pendingHosts allowing one pending fetch per host. getOppoSet reads memory first, falls back
 * to the database and purges expired entries from both. After a new value is stored, DnsManager is
 * asked to refresh that host.
 */
package okhttp3.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.httpdns.db.DBUtil;
import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.NetHelper;
import okhttp3.httpdns.utils.StringUtils;
import okhttp3.httpdns.utils.ThreadPoolUtil;
import okhttp3.internal.NamedRunnable;

class OppoSet extends BaseRequest {
  /**
   * Host-to-value cache, guarded by locking on the map itself; on a miss, getOppoSet loads the
   * database row and stores it here.
   */
  private static final Map<String, OppoSetInfo> oppoSetCache = new HashMap<>();
  /**
   * Hosts whose fetch is in flight, guarded by locking on the list; added in requestOppoSet and
   * removed at the end of doRequest, so a second call for the same host returns early meanwhile.
   */
  private static final List<String> pendingHosts = new ArrayList<>();

  static void directOppoSet(Context context, String host, String oppoSet, long expiredTime,
      boolean refresh) {
    // A blank host or value, or a lifetime of zero or less, changes nothing.
    if (StringUtils.isEmpty(host) || StringUtils.isEmpty(oppoSet) || expiredTime <= 0) {
      return;
    }
    LogUtil.logInfo("OppoSet", "directOppoSet. host:%s, oppoSet:%s, expiredTime:%d, sync:%b",
            host, oppoSet, expiredTime, refresh);
    // expiredTime is a lifetime in seconds turned into an absolute time: 300 gives now + 300000
    // ms.
    OppoSetInfo oppoSetInfo = new OppoSetInfo(oppoSet, System.currentTimeMillis() 
            + expiredTime * 1000);
    synchronized (oppoSetCache) {
      oppoSetCache.put(host, oppoSetInfo);
    }
    DBUtil.updateOppoSet(context, host, oppoSetInfo);
    // Runs only after both cache and database hold the new value, so any getOppoSet call made
    // during the refresh finds it.
    DnsManager.getInstance().refreshHost(host, refresh);
  }

  /**
   * Returns the host's value while its expiry is still in the future, else null; an expiry equal
   * to the current time already counts as expired.
   */
  static String getOppoSet(Context context, String host) {
    OppoSetInfo info;
    synchronized (oppoSetCache) {
      info = oppoSetCache.get(host);
    }
    if (info == null) {
      // A database hit is cached even if it has expired; the check below then removes it from both
      // stores.
      info = DBUtil.getOppoSet(context, host);
      if (info != null) {
        synchronized (oppoSetCache) {
          oppoSetCache.put(host, info);
        }
      }
    }
    if (info != null) {
      if (info.expiredTime > System.currentTimeMillis()) {
        return info.oppoSet;
      } else {
        removeOppoSet(context, host);
      }
    }
    return null;
  }

  /**
   * Goes through getOppoSet, so an expired entry counts as absent and is purged on the way.
   */
  private static boolean hasOppoSet(Context context, String host) {
    String oppoSet = getOppoSet(context, host);
    return !StringUtils.isEmpty(oppoSet);
  }

  private static void removeOppoSet(Context context, String host) {
    synchronized (oppoSetCache) {
      oppoSetCache.remove(host);
    }
    // Passing null makes updateOppoSet delete the row without inserting a replacement.
    DBUtil.updateOppoSet(context, host, null);
  }

  static void requestOppoSet(final Context context, final String host, boolean replace,
      boolean sync) {
    // Without replace, a host that already has a live value needs no request.
    if (!replace && hasOppoSet(context, host)) {
      return;
    }
    // The old value is dropped before the network check, so a forced request made while offline
    // still leaves the host without one.
    removeOppoSet(context, host);
    if (!NetHelper.isNetworkConnected(context)) {
      LogUtil.logDebug("OppoSet", "requestOppoSet ignore by net disconnect. host:%s", host);
      return;
    }
    // Check and add under one lock, so two concurrent callers for the same host cannot both start
    // a fetch while one is pending.
    synchronized (pendingHosts) {
      if (pendingHosts.contains(host)) {
        return;
      }
      pendingHosts.add(host);
    }
    LogUtil.logInfo("OppoSet", "requestOppoSet. host:%s, force:%b, sync:%b", host, replace, sync);
    // sync runs the fetch on the calling thread and blocks until it ends; otherwise it goes to the
    // fixed thread pool.
    if (sync) {
      doRequest(context, host, true);
    } else {
      ThreadPoolUtil.executeOnFixedPool(new NamedRunnable("requestOppoSet") {
        @Override protected void execute() {
          doRequest(context, host, false);
        }
      });
    }
  }

  /**
   * Queries requestUrl + /getSet with dn, region and did parameters (UrlBuilder orders them did,
   * dn, region) and expects a body of the form value,ttl; for example abc,600 stores abc expiring
   * at now + 600000 ms in cache and database. Returns null on any failure.
   */
  private static OppoSetInfo fetchOppoSet(Context context, String requestUrl, String host) {
    LogUtil.logInfo("OppoSet", "requestOppoSetThread reqHost:%s, host:%s", requestUrl, host);
    String url = UrlBuilder.of(requestUrl + "/getSet")
            .addParam("dn", host)
            .addParam("region", getApkInfo())
            .addParam("did", getClientId(context))
            .build();
    Result result = sendRequest(context, "OppoSet", url);
    OppoSetInfo oppoSetInfo = null;
    if (result.success && result.data != null) {
      // Fields past the second are ignored; a ttl that is missing, non-numeric or outside int
      // range ends up 0, and the body is then rejected.
      String[] array = result.data.split(",");
      long ttl = 0;
      try {
        if (array.length >= 2) {
          ttl = Integer.parseInt(array[1]);
        }
      } catch (NumberFormatException e) {
        ttl = 0;
      }
      if (array.length < 2 || StringUtils.isEmpty(array[0]) || ttl <= 0) {
        LogUtil.logWarning("OppoSet", "requestOppoSetThread failed! host:%s, body invalid:%s", 
                host, result.data);
      } else {
        LogUtil.logInfo("OppoSet", "requestOppoSetThread success. host:%s, oppoSet:%s", host, 
                array[0]);
        oppoSetInfo = new OppoSetInfo(array[0], System.currentTimeMillis() + ttl * 1000L);
        synchronized (oppoSetCache) {
          oppoSetCache.put(host, oppoSetInfo);
        }
        DBUtil.updateOppoSet(context, host, oppoSetInfo);
      }
    } else {
      LogUtil.logWarning("OppoSet", "requestOppoSetThread failed. host:%s, msg:%s",
              host, result.message);
    }
    return oppoSetInfo;
  }

  /**
   * The anonymous MultiHostReq supplies requestHost, which fetches from one request URL, and
   * isValid, which accepts only a non-null info with a non-empty value.
   */
  private static void doRequest(final Context context, final String host, boolean sync) {
    OppoSetInfo oppoSetInfo = new MultiHostReq<OppoSetInfo>(){
      @Override
      OppoSetInfo requestHost(Context context, String requestUrl) {
        return fetchOppoSet(context, requestUrl, host);
      }

      @Override boolean isValid(OppoSetInfo oppoSetInfo) {
        return oppoSetInfo != null && oppoSetInfo.oppoSet != null && oppoSetInfo.oppoSet.length() > 0;
      }
    }.request(context);
    // The host is refreshed only when a value was obtained; pendingHosts is cleared either way so
    // a later request can run.
    if (oppoSetInfo != null && !StringUtils.isEmpty(oppoSetInfo.oppoSet)) {
      DnsManager.getInstance().refreshHost(host, sync);
    }
    synchronized (pendingHosts) {
      pendingHosts.remove(host);
    }
  }
}
