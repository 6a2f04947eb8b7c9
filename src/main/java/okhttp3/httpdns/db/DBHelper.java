/*
 * Creates and versions the SQLite file holding the httpdns tables via SQLiteOpenHelper callbacks,
 * through one lazily built process-wide instance. onCreate clears the manager's stored config and
 * replays the version steps from 0; onUpgrade runs each step above the old version in order;
 * onDowngrade drops all four tables and recreates them, losing their data. Version 1 creates
 * dn_list, oppo_set, address_info and ip_info and seeds dn_list with two default hosts.
 */
package okhttp3.httpdns.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.DnsManager;
import okhttp3.httpdns.utils.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
  private static final String DATABASE_NAME="net_okhttp.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade, which needs a matching case in
   * upgradeToVersion for each new number.
   */
  private static final int DATABASE_VERSION = 1;
  private static volatile DBHelper instance;

  private DBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Double-checked locking on the volatile field builds one instance; only the context of the
   * first call is used, later ones are ignored.
   */
  public static DBHelper getInstance(Context context) {
    if (instance == null) {
      synchronized (DBHelper.class) {
        if (instance == null) {
          instance = new DBHelper(context);
        }
      }
    }
    return instance;
  }

  private void seedDefaultHosts(SQLiteDatabase db) {
    List<String> defaultHosts = new ArrayList<>();
    defaultHosts.add("i.browser.vendor.example");
    defaultHosts.add("i.flow.browser.vendor.example");
    // Writes through the unlocked writer with the database handed to onCreate, so the rows join
    // its setup; dn_list must already exist, hence the order in upgradeToVersion.
    DBUtil.updateDnListUnlocked(db, defaultHosts.toArray(new String[defaultHosts.size()]));
  }

  private void upgradeToVersion(SQLiteDatabase db, int version) {
    // Each case holds the schema changes that bring the database from version - 1 to version; the
    // break keeps one step from running into the next.
    switch (version) {
      case 1: {
        createDnListTable(db);
        seedDefaultHosts(db);
        createOppoSetTable(db);
        createAddressInfoTable(db);
        createIpInfoTable(db);
      }
      break;
    }
  }

  private void createDnListTable(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ").append(DBConstants.DnListColumns.TABLE_NAME).append(" (")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(DBConstants.DnListColumns.HOST).append(" TEXT")
        .append(");");
    db.execSQL(builder.toString());
  }

  private void createOppoSetTable(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ").append(DBConstants.OppoSetColumns.TABLE_NAME).append(" (")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(DBConstants.OppoSetColumns.HOST).append(" TEXT,")
        .append(DBConstants.OppoSetColumns.OPPOSET).append(" TEXT,")
        .append(DBConstants.OppoSetColumns.EXPIRED_AT).append(" LONG")
        .append(");");
    db.execSQL(builder.toString());
  }

  private void createAddressInfoTable(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ").append(DBConstants.AddressInfoColumns.TABLE_NAME).append(" (")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(DBConstants.AddressInfoColumns.HOST).append(" TEXT,")
        .append(DBConstants.AddressInfoColumns.DNS_TYPE).append(" INTEGER,")
        .append(DBConstants.AddressInfoColumns.CARRIER).append(" TEXT,")
        .append(DBConstants.AddressInfoColumns.TIMESTAMP).append(" LONG")
        .append(");");
    db.execSQL(builder.toString());
  }

  private void createIpInfoTable(SQLiteDatabase db) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE TABLE ").append(DBConstants.IpInfoColumns.TABLE_NAME).append(" (")
        .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append(DBConstants.IpInfoColumns.HOST).append(" TEXT,")
        .append(DBConstants.IpInfoColumns.DNS_TYPE).append(" INTEGER,")
        .append(DBConstants.IpInfoColumns.TTL).append(" LONG,")
        .append(DBConstants.IpInfoColumns.IP).append(" TEXT,")
        .append(DBConstants.IpInfoColumns.PORT).append(" INTEGER,")
        .append(DBConstants.IpInfoColumns.WEIGHT).append(" INTEGER,")
        .append(DBConstants.IpInfoColumns.OPPOSET).append(" TEXT,")
        .append(DBConstants.IpInfoColumns.CARRIER).append(" TEXT,")
        .append(DBConstants.IpInfoColumns.FAIL_COUNT).append(" INTEGER,")
        .append(DBConstants.IpInfoColumns.FAIL_TIME).append(" LONG,")
        .append(DBConstants.IpInfoColumns.FAIL_MSG).append(" TEXT")
        .append(");");
    db.execSQL(builder.toString());
  }

  private void dropTable(SQLiteDatabase db, String tableName) {
    db.execSQL("DROP TABLE IF EXISTS " + tableName);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Every new database, including one rebuilt by onDowngrade, starts with the manager's config
    // emptied, so no stored setting outlives the tables.
    DnsManager.getInstance().getConfig().edit().clear().apply();
    // Starting from 0 makes onUpgrade run every version step, here just version 1.
    onUpgrade(db, 0, 1);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    LogUtil.logDebug("DBHelper", "onUpgrade ver(%d -> %d)", oldVer, newVer);
    // For example 0 to 1 runs step 1 only, and a later 1 to 3 would run steps 2 and 3.
    for (int ver = oldVer + 1; ver <= newVer; ver ++) {
      upgradeToVersion(db, ver);
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVer, int newVer) {
    dropTable(db, DBConstants.DnListColumns.TABLE_NAME);
    dropTable(db, DBConstants.OppoSetColumns.TABLE_NAME);
    dropTable(db, DBConstants.AddressInfoColumns.TABLE_NAME);
    dropTable(db, DBConstants.IpInfoColumns.TABLE_NAME);
    onCreate(db);
  }
}
