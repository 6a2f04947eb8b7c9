/*
 * Performs the reads and writes on the httpdns tables. Each public method holds the shared lock
 * for its whole database work, so two of them never touch the database at once, while the helpers
 * ending in Unlocked rely on their caller for that. Writes run in a transaction marked successful
 * only after every statement has run; any Throwable is logged, leaves the transaction to roll
 * back, and makes reads return null. getAddressInfoList reads address rows together with their
 * ip_info rows, and updateAddressInfo replaces both in one transaction.
 */
package okhttp3.httpdns.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.AddressInfo;
import okhttp3.httpdns.IpInfo;
import okhttp3.httpdns.OppoSetInfo;
import okhttp3.httpdns.utils.LogUtil;
import okhttp3.httpdns.utils.StringUtils;

public class DBUtil {
  /**
   * Guards all database work in this class; the Unlocked methods assume their caller already holds
   * it or otherwise keeps other access out.
   */
  final static Object lock = new Object();

  /**
   * Swallows any Throwable from close, so closing a cursor in a finally block cannot hide the
   * query's own result or exception.
   */
  private static void closeQuietly(Closeable object) {
    if (object != null) {
      try {
        object.close();
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Returns each address_info row of dnsType with its ip_info rows attached; an empty list when
   * nothing matches, or null if any step throws, discarding rows already read.
   */
  public static List<AddressInfo> getAddressInfoList(Context context, int dnsType) {
    LogUtil.logInfo("db", "getAddressInfoList: start.");
    synchronized (lock) {
      SQLiteDatabase database = null;
      Cursor cursor = null;
      List<AddressInfo> infoList = null;
      try {
        database = getDatabase(context);
        infoList = new ArrayList<>();
        cursor = database.query(DBConstants.AddressInfoColumns.TABLE_NAME, null,
            DBConstants.AddressInfoColumns.DNS_TYPE + "=?",
            new String[]{dnsType + ""}, null, null, null);
        // Walks the cursor from its last row back to the first, so entries come out in reverse of
        // the query's order.
        if (cursor != null && cursor.moveToLast()) {
          do {
            AddressInfo info = AddressInfo.fromCursor(cursor);
            // Rows that AddressInfo.fromCursor turns into null are skipped.
            if (info != null) {
              // Reuses the open database under the lock already held; IP rows are matched on this
              // row's host and carrier plus the requested dnsType.
              List<IpInfo> ipInfoList = getIpInfoListUnlocked(database, info.host,
                      dnsType, info.carrier);
              info.updateIpList(ipInfoList, null);
              infoList.add(info);
            }
          } while (cursor.moveToPrevious());
        }
      } catch (Throwable e) {
        LogUtil.logError("db", "getAddressInfoList:" + e.getMessage());
        infoList = null;
      } finally {
        LogUtil.logInfo("db", "getAddressInfoList: finish.");
        if (infoList != null) {
          LogUtil.logDebug("db", "getAddressInfoList size:" + infoList.size());
        }
        closeQuietly(cursor);
        closeDatabase(database);
      }
      return infoList;
    }
  }

  /**
   * Returns hosts in reverse query order; unlike getAddressInfoList it gives null, not an empty
   * list, when the table has no rows, since the list is created only after moveToLast succeeds.
   * Also null on error.
   */
  public static List<String> getDnList(Context context) {
    List<String> dnList = null;
    synchronized (lock) {
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = getDatabase(context);
        cursor = database.query(DBConstants.DnListColumns.TABLE_NAME, null, null, null, null, null, null);
        if (cursor != null && cursor.moveToLast()) {
          dnList = new ArrayList<>();
          do {
            dnList.add(cursor.getString(cursor.getColumnIndex(DBConstants.DnListColumns.HOST)));
          } while (cursor.moveToPrevious());
        }
      } catch (Throwable e) {
        LogUtil.logWarning("db", "getDnList:" + e.getMessage());
        dnList = null;
      } finally {
        closeQuietly(cursor);
      }
      closeDatabase(database);
    }
    return dnList;
  }

  /**
   * Caller must hold the lock and pass an open database. Returns matching IP rows in reverse query
   * order, skipping any that IpInfo.canAdd rejects against those already collected; null when no
   * row matches or on error.
   */
  private static List<IpInfo> getIpInfoListUnlocked(SQLiteDatabase database, String host,
                                             int dnsType, String carrier) {
    List<IpInfo> infoList = null;
    Cursor cursor = null;
    try {
      cursor = database.query(DBConstants.IpInfoColumns.TABLE_NAME, null,
              DBConstants.IpInfoColumns.HOST + "=? and " +
                      DBConstants.IpInfoColumns.DNS_TYPE + "=? and " +
                      DBConstants.IpInfoColumns.CARRIER + "=?",
              new String[]{host, dnsType + "", carrier}, null, null, null);
      if (cursor != null && cursor.moveToLast()) {
        infoList = new ArrayList<>();
        do {
          IpInfo info = IpInfo.fromCursor(host, dnsType, cursor);
          if (IpInfo.canAdd(infoList, info)) {
            infoList.add(info);
          }
        } while (cursor.moveToPrevious());
      }
    } catch (Throwable e) {
      LogUtil.logError("db", "getIpInfoListUnlocked:" + e.getMessage());
      infoList = null;
    } finally {
      closeQuietly(cursor);
    }
    return infoList;
  }

  /**
   * A null or empty host returns null without touching the database. Only the first matching row
   * is read; updateOppoSet deletes before inserting, so writes through it keep one row per host.
   * The expiry comes back as stored, with no check against the clock.
   */
  public static OppoSetInfo getOppoSet(Context context, String host) {
    if (host == null || host.length() == 0) {
      return null;
    }
    long begin = System.currentTimeMillis();
    OppoSetInfo info = null;
    synchronized (lock) {
      SQLiteDatabase database = null;
      Cursor cursor = null;
      try {
        database = getDatabase(context);
        cursor = database.query(DBConstants.OppoSetColumns.TABLE_NAME, null, DBConstants.OppoSetColumns.HOST + "=?",
                new String[]{host}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          info = new OppoSetInfo(cursor.getString(cursor.getColumnIndex(DBConstants.OppoSetColumns.OPPOSET)),
                  cursor.getLong(cursor.getColumnIndex(DBConstants.OppoSetColumns.EXPIRED_AT)));
        }
      } catch (Throwable e) {
        LogUtil.logWarning("db", "getOppoSet:" + e.getMessage());
        info = null;
      } finally {
        closeQuietly(cursor);
        closeDatabase(database);
        LogUtil.logDebug("db", "getOppoSet cost:%d ms", System.currentTimeMillis() - begin);
      }
    }
    return info;
  }

  private static SQLiteDatabase getDatabase(Context context) {
    return DatabaseManager.getInstance(context).getDatabase();
  }

  /**
   * Replaces a host's address row and its IP rows in one transaction; if any statement throws, the
   * whole change rolls back and the error is only logged.
   */
  public static void updateAddressInfo(Context context, AddressInfo addressInfo, String carrier) {
    synchronized (lock) {
      ContentValues values = new ContentValues();
      values.put(DBConstants.AddressInfoColumns.HOST, addressInfo.host);
      values.put(DBConstants.AddressInfoColumns.DNS_TYPE, addressInfo.dnsType);
      values.put(DBConstants.AddressInfoColumns.CARRIER, addressInfo.carrier);
      SQLiteDatabase db = null;
      try {
        db = getDatabase(context);
        db.beginTransaction();
        // Delete then insert keeps one address row per host, dnsType and the address's own
        // carrier.
        db.delete(DBConstants.AddressInfoColumns.TABLE_NAME,
            DBConstants.AddressInfoColumns.HOST + "=? and " +
                DBConstants.AddressInfoColumns.DNS_TYPE + "=? and " +
                DBConstants.AddressInfoColumns.CARRIER + "=?",
            new String[]{addressInfo.host, addressInfo.dnsType + "", addressInfo.carrier});
        db.insert(DBConstants.AddressInfoColumns.TABLE_NAME, null, values);
        // The carrier argument, not addressInfo.carrier, picks which IP rows go: empty wipes them
        // for every carrier of this host and dnsType, otherwise only that carrier's rows.
        if (carrier == null || carrier.length() == 0) {
          db.delete(DBConstants.IpInfoColumns.TABLE_NAME,
                  DBConstants.IpInfoColumns.HOST + "=? and " +
                          DBConstants.IpInfoColumns.DNS_TYPE + "=?",
                  new String[]{addressInfo.host, addressInfo.dnsType + ""});
        } else {
          db.delete(DBConstants.IpInfoColumns.TABLE_NAME,
                  DBConstants.IpInfoColumns.HOST + "=? and " +
                          DBConstants.IpInfoColumns.DNS_TYPE + "=? and " +
                          DBConstants.IpInfoColumns.CARRIER + "=?",
                  new String[]{addressInfo.host, addressInfo.dnsType + "", carrier});
        }
        for (IpInfo ipInfo : addressInfo.getIpList()) {
          // Each IP is first deleted by its six-column key, so an entry matching a row not cleared
          // above, or listed twice, still leaves exactly one row.
          db.delete(DBConstants.IpInfoColumns.TABLE_NAME,
                  DBConstants.IpInfoColumns.HOST + "=? and " +
                          DBConstants.IpInfoColumns.DNS_TYPE + "=? and " +
                          DBConstants.IpInfoColumns.IP + "=? and " +
                          DBConstants.IpInfoColumns.PORT + "=? and " +
                          DBConstants.IpInfoColumns.CARRIER + "=? and " +
                          DBConstants.IpInfoColumns.OPPOSET + "=?",
                  new String[]{ipInfo.getHost(), ipInfo.getDnsType() + "", ipInfo.getIp(),
                      ipInfo.getPort() + "", ipInfo.getCarrier(), ipInfo.getOppoSet()});
          ContentValues ipValues = new ContentValues();
          ipValues.put(DBConstants.IpInfoColumns.HOST, ipInfo.getHost());
          ipValues.put(DBConstants.IpInfoColumns.DNS_TYPE, ipInfo.getDnsType());
          ipValues.put(DBConstants.IpInfoColumns.IP, ipInfo.getIp());
          ipValues.put(DBConstants.IpInfoColumns.PORT, ipInfo.getPort());
          ipValues.put(DBConstants.IpInfoColumns.OPPOSET, ipInfo.getOppoSet());
          ipValues.put(DBConstants.IpInfoColumns.WEIGHT, ipInfo.getWeight());
          ipValues.put(DBConstants.IpInfoColumns.CARRIER, ipInfo.getCarrier());
          ipValues.put(DBConstants.IpInfoColumns.FAIL_COUNT, ipInfo.getFailCount());
          ipValues.put(DBConstants.IpInfoColumns.FAIL_TIME, ipInfo.getFailTime());
          ipValues.put(DBConstants.IpInfoColumns.FAIL_MSG, ipInfo.getFailMsg());
          db.insert(DBConstants.IpInfoColumns.TABLE_NAME, null, ipValues);
        }
        // Reached only when no statement threw; without it, endTransaction below rolls everything
        // back.
        db.setTransactionSuccessful();
      } catch (Throwable e) {
        LogUtil.logError("db", "updateAddressInfo--Exception:" + e.toString());
      } finally {
        try {
          if (db != null) {
            db.endTransaction();
          }
        } catch (Throwable e) {
          LogUtil.logError("db", "updateAddressInfo--endTransaction--Exception:" + e.toString());
        }
        closeDatabase(db);
      }
    }
  }

  /**
   * Takes the lock, then replaces the whole host list.
   */
  public static void updateDnList(Context context, String[] hosts) {
    synchronized (lock) {
      updateDnListUnlocked(getDatabase(context), hosts);
    }
  }

  /**
   * Replaces every dn_list row with the non-empty entries of hosts; a null or empty array leaves
   * the table empty. On error the transaction rolls back and the old list stays. Takes no lock
   * itself.
   */
  static void updateDnListUnlocked(SQLiteDatabase database, String[] hosts) {
    if (database == null) {
      return;
    }
    try {
      database.beginTransaction();
      database.delete(DBConstants.DnListColumns.TABLE_NAME, null, null);
      if (hosts != null && hosts.length > 0){
        for (String host : hosts) {
          if (host != null && host.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(DBConstants.DnListColumns.HOST, host);
            database.insert(DBConstants.DnListColumns.TABLE_NAME, null, values);
          }
        }
      }
      database.setTransactionSuccessful();
    } catch (Throwable e) {
      LogUtil.logWarning("db", "updateDnList e:" + e.getMessage());
    } finally {
      try {
        database.endTransaction();
      } catch (Throwable e) {
      }
      closeDatabase(database);
    }
  }

  /**
   * Writes only the failure count, time and message of IP rows already stored; entries with no
   * matching row change nothing, and a null or empty list returns before locking.
   */
  public static void updateIpFailed(Context context, List<IpInfo> ipInfoList) {
    if (ipInfoList == null || ipInfoList.isEmpty()) {
      return;
    }
    LogUtil.logInfo("db", "updateIpFailed.");
    synchronized (lock) {
      SQLiteDatabase db = null;
      try {
        db = getDatabase(context);
        db.beginTransaction();
        for (IpInfo ipInfo : ipInfoList) {
          ContentValues ipValues = new ContentValues();
          ipValues.put(DBConstants.IpInfoColumns.FAIL_COUNT, ipInfo.getFailCount());
          ipValues.put(DBConstants.IpInfoColumns.FAIL_TIME, ipInfo.getFailTime());
          ipValues.put(DBConstants.IpInfoColumns.FAIL_MSG, ipInfo.getFailMsg());
          // Matches on the same six columns updateAddressInfo uses, so an entry whose oppoSet or
          // carrier differs from the stored row updates nothing.
          db.update(DBConstants.IpInfoColumns.TABLE_NAME, ipValues,
                  DBConstants.IpInfoColumns.HOST + "=? and " +
                          DBConstants.IpInfoColumns.DNS_TYPE + "=? and " +
                          DBConstants.IpInfoColumns.IP + "=? and " +
                          DBConstants.IpInfoColumns.PORT + "=? and " +
                          DBConstants.IpInfoColumns.CARRIER + "=? and " +
                          DBConstants.IpInfoColumns.OPPOSET + "=?",
                  new String[] {
                          ipInfo.getHost(), ipInfo.getDnsType() + "", ipInfo.getIp(),
                          ipInfo.getPort() + "", ipInfo.getCarrier(), ipInfo.getOppoSet()});
        }
        db.setTransactionSuccessful();
      } catch (Throwable e) {
        LogUtil.logError("db", "updateIpFailed--Exception:" + e.toString());
      } finally {
        try {
          if (db != null) {
            db.endTransaction();
          }
        } catch (Throwable e) {
        }
        closeDatabase(db);
      }
    }
  }

  /**
   * A null or empty host is ignored. Deletes the host's row and, when info has a non-empty value,
   * inserts the new one in the same transaction; null info therefore just clears the host, which
   * is how OppoSet removes an entry.
   */
  public static void updateOppoSet(Context context, String host, OppoSetInfo info) {
    if (host == null || host.length() == 0) {
      return;
    }
    synchronized (lock) {
      SQLiteDatabase database = null;
      try {
        database = getDatabase(context);
        database.beginTransaction();
        database.delete(DBConstants.OppoSetColumns.TABLE_NAME, DBConstants.OppoSetColumns.HOST + "=?",
                new String[]{host});
        if (info != null && StringUtils.isNotEmpty(info.oppoSet)) {
          ContentValues values = new ContentValues();
          values.put(DBConstants.OppoSetColumns.HOST, host);
          values.put(DBConstants.OppoSetColumns.OPPOSET, info.oppoSet);
          // Stored as given; OppoSet passes an absolute time in epoch milliseconds.
          values.put(DBConstants.OppoSetColumns.EXPIRED_AT, info.expiredTime);
          database.insert(DBConstants.OppoSetColumns.TABLE_NAME, null, values);
        }
        database.setTransactionSuccessful();
      } catch (Throwable e) {
        LogUtil.logWarning("db", "updateOppoSet e:" + e.getMessage());
      } finally {
        try {
          if (database != null) {
            database.endTransaction();
          }
        } catch (Throwable e) {

        }
        closeDatabase(database);
      }
    }
  }

  // Does nothing; the shared database is left open.
  private static void closeDatabase(SQLiteDatabase db) {
  }
}
